/*
 * Shows a list of TaskParam rows, each with a name, a description and a formatted value. The
 * adapter owns its own list, which submit replaces wholesale. updateValue edits one parameter's
 * inputValue in place and redraws only that row. Row clicks pass the parameter and its position to
 * the callback.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.model.TaskParam
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ComplexParamChildAdapter(
    private val items: MutableList<TaskParam> = mutableListOf(),
    private val onClick: (TaskParam, Int) -> Unit
) : RecyclerView.Adapter<ComplexParamChildAdapter.VH>() {

    /**
     * Only the element references are copied, so the caller's TaskParam objects are shared, and
     * changes made by updateValue are visible to the caller as well.
     */
    fun submit(list: List<TaskParam>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun updateValue(key: String, value: String) {
        // Only the first parameter with a matching key is updated; an unknown key is silently
        // ignored.
        val idx = items.indexOfFirst { it.key == key }
        if (idx >= 0) {
            items[idx].inputValue = value
            notifyItemChanged(idx)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_param_row, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val p = items[position]
        holder.bind(p)
        // The listener is set again on every bind because holders are recycled between rows.
        holder.itemView.setOnClickListener { onClick(p, position) }
    }

    override fun getItemCount(): Int = items.size

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        private val tvName: TextView = v.findViewById(R.id.tvParamName)
        private val tvDesc: TextView = v.findViewById(R.id.tvParamDesc)
        private val tvValue: TextView = v.findViewById(R.id.tvParamValue)

        fun bind(p: TaskParam) {
            tvName.text = p.name
            tvDesc.text = p.info

            val renderType = p.renderType.orEmpty().lowercase()
            val type = p.type.lowercase()
            // A user-entered value takes precedence over the default; when both are null the empty
            // string is formatted.
            val raw = p.inputValue ?: p.defaultValue ?: ""
            val display = when {
                // The switch check comes first, so it wins over the numeric types.
                // toBooleanStrictOrNull accepts only the exact strings "true" and "false"; "True",
                // "1" and "" all display OFF.
                renderType == "switch" || type == "bool" || type == "boolean" -> {
                    val v = raw.toBooleanStrictOrNull()
                    when (v) {
                        true -> "ON"
                        false -> "OFF"
                        else -> "OFF"
                    }
                }
                type == "integer" || type == "int" -> {
                    // "12.9" is parsed as a double and truncated to "12"; "abc" is shown as-is,
                    // and "" shows "--".
                    raw.toDoubleOrNull()?.toInt()?.toString() ?: if (raw.isNotEmpty()) raw else "--"
                }
                type == "float" || type == "double" || renderType == "decimal" -> {
                    // "0.5" shows "0.500". String.format uses the default locale, so some devices
                    // show a comma as the decimal separator.
                    raw.toDoubleOrNull()?.let { String.format("%.3f", it) } ?: if (raw.isNotEmpty()) raw else "--"
                }
                else -> if (raw.isNotEmpty()) raw else "--"
            }
            tvValue.text = display
        }
    }
}
