/*
 * Shows one row per parameter with a two-thumb range slider and turns the chosen ranges into a
 * flat string map. The caller fills the list with submit, each bound row writes slider moves back
 * into its own OptItem, and collectRangeMap later reads those same objects, so the items are the
 * state shared between the rows and the result. Integer parameters are shown and exported as whole
 * numbers, others through trimFloat.
 */
package ai.fenlalia.pulse.ui.autotrading.param.opt

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.model.TaskParam
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.RangeSlider
import java.util.Locale

class OptParamAdapter : RecyclerView.Adapter<OptParamAdapter.VH>() {

    /**
     * Bounds, step and integer flag are fixed per row, while selMin and selMax stay mutable so the
     * row's change listener can store the user's choice in place.
     */
    data class OptItem(
        val param: TaskParam,
        val valueFrom: Float,
        val valueTo: Float,
        val step: Float,
        var selMin: Float,
        var selMax: Float,
        val isInteger: Boolean
    )

    private val data = mutableListOf<OptItem>()

    fun submit(items: List<OptItem>) {
        data.clear()
        data.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Builds two entries per item, "<key>_min" and "<key>_max", so a repeated key overwrites the
     * earlier item's entries and an empty list gives an empty map.
     */
    fun collectRangeMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        data.forEach { d ->
            val minStr = if (d.isInteger) d.selMin.toInt().toString() else trimFloat(d.selMin)
            val maxStr = if (d.isInteger) d.selMax.toInt().toString() else trimFloat(d.selMax)
            map["${d.param.key}_min"] = minStr
            map["${d.param.key}_max"] = maxStr
        }
        return map
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_opt_param, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int = data.size

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.tvName)
        private val tvInfo: TextView = itemView.findViewById(R.id.tvInfo)
        private val slider: RangeSlider = itemView.findViewById(R.id.range)
        private val tvMinVal: TextView = itemView.findViewById(R.id.tvMinVal)
        private val tvMaxVal: TextView = itemView.findViewById(R.id.tvMaxVal)

        fun bind(item: OptItem) {
            tvName.text = item.param.name
            tvInfo.text = item.param.info ?: ""

            // range bounds
            val from = minOf(item.valueFrom, item.valueTo)
            val to = maxOf(item.valueFrom, item.valueTo)
            slider.valueFrom = from
            slider.valueTo = to
            slider.stepSize = if (item.step > 0f) item.step else 0f

            // initial values (clamped)
            val initMin = item.selMin.coerceIn(slider.valueFrom, slider.valueTo)
            // The clamped, ordered pair is for display only and the item keeps its stored values
            // until the listener runs. Example: range 0..10 with selMin 12 and selMax 3 puts the
            // thumbs at 3 and 10.
            val initMax = item.selMax.coerceIn(slider.valueFrom, slider.valueTo)
            val s = minOf(initMin, initMax)
            val e = maxOf(initMin, initMax)
            slider.values = listOf(s, e)

            // UI labels
            renderValueLabels(item, s, e)

            // listener: clamp/snap to step and write back to item
            slider.clearOnChangeListeners()
            // Listeners are cleared first because view holders are recycled, and a listener left
            // from an earlier bind would keep writing into that earlier OptItem.
            slider.addOnChangeListener { sld, _, _ ->
                val vals = sld.values
                var vMin = vals[0]
                var vMax = vals[1]

                vMin = alignStep(vMin, item.step, item.isInteger, sld.valueFrom)
                vMax = alignStep(vMax, item.step, item.isInteger, sld.valueFrom)

                // keep order
                val finalMin = minOf(vMin, vMax)
                val finalMax = maxOf(vMin, vMax)

                // if changed after align, write back to slider
                if (finalMin != vals[0] || finalMax != vals[1]) {
                    // Setting values fires this listener again, but on that pass the values are
                    // already aligned, so the check above keeps them from being set a second time.
                    sld.values = listOf(finalMin, finalMax)
                }

                // persist to item
                item.selMin = finalMin
                item.selMax = finalMax

                renderValueLabels(item, finalMin, finalMax)
            }
        }

        // snap to step (for int, snap to nearest integer)
        private fun alignStep(v: Float, step: Float, asInt: Boolean, from: Float): Float {
            // Integer params round to the nearest whole number, ties to even, ignoring step.
            // Otherwise values snap to multiples of step counted from the lower bound, as the
            // slider's own steps are: from 0.05, step 0.1, v 0.27 gives 0.25. A step <= 0 leaves v
            // unchanged.
            return if (asInt) kotlin.math.round(v)
            else if (step > 0f) {
                val k = kotlin.math.round((v - from) / step)
                from + k * step
            } else v
        }

        private fun renderValueLabels(item: OptItem, vMin: Float, vMax: Float) {
            val ctx = itemView.context
            // trimFloat prints six decimals in US locale, so the separator is always a dot, then
            // drops trailing zeros and a bare dot: 2.5 gives "2.500000" and then "2.5", and 2.0
            // gives "2".
            val minStr = if (item.isInteger) vMin.toInt().toString() else trimFloat(vMin)
            val maxStr = if (item.isInteger) vMax.toInt().toString() else trimFloat(vMax)
            tvMinVal.text = ctx.getString(R.string.label_min) + ": " + minStr
            tvMaxVal.text = ctx.getString(R.string.label_max) + ": " + maxStr
        }
    }
}

// ---------- helpers ----------
private fun trimFloat(v: Float): String {
    // 只到最多 6 位，再去掉尾零
    return String.format(Locale.US, "%.6f", v).trimEnd('0').trimEnd('.')
}
