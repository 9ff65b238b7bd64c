/*
 * Shows a flat list of parameter rows, group headers and editable params, in a RecyclerView, and
 * keeps each param's current value on the TaskParam objects it holds. submit fills the rows, and
 * isInteractive enables or disables all item rows at once. Tapping an item reports the param and
 * its bind-time position to onParamClick. updateParamValue writes a new value into a matching
 * param or option child. collectParams reads every value, plus the sub-params of each selected
 * option, into one key-to-string map.
 */
package ai.fenlalia.pulse.ui.autotrading.param

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.model.ParamSelectOption
import ai.fenlalia.pulse.model.TaskParam
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * submit clears and refills this list in place, so a list passed in here is changed by it.
 */
class ParamAdapter(
    private val rows: MutableList<ParamRow> = mutableListOf(),
    private val onParamClick: (TaskParam, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }

    /**
     * Setting it rebinds every row, since ItemVH reads the flag only when a row is bound.
     */
    var isInteractive: Boolean = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Replaces all rows at once and redraws the whole list, with no diffing.
     */
    fun submit(newRows: List<ParamRow>) {
        rows.clear()
        rows.addAll(newRows)
        notifyDataSetChanged()
    }

    // No options gives null; an empty key falls back to the first option.
    private fun List<ParamSelectOption>?.firstOrDefault(key: String): ParamSelectOption? {
        val list = this ?: emptyList()
        if (list.isEmpty()) return null
        if (key.isEmpty()) return list.firstOrNull()
        // A key that matches no option also falls back to the first one, e.g. key "zz" over
        // options a, b gives a.
        return list.firstOrNull { it.key == key } ?: list.firstOrNull()
    }

    fun collectParams(): Map<String, String> {
        val out = mutableMapOf<String, String>()
        rows.forEach { row ->
            when (row) {
                is ParamRow.Item -> {
                    val p = row.param
                    // The value falls back from inputValue to defaultValue to "", so every Item
                    // key appears in the map even when unset.
                    val value = p.inputValue ?: p.defaultValue ?: ""
                    out[p.key] = value
                    // Type "string" counts as a select here even without renderType select, but
                    // options are only read when optionValues is non-empty.
                    val isSelect = (p.renderType ?: "").lowercase() == "select" || p.type.lowercase() == "string"
                    // Also collect the sub-params of the selected option
                    if (isSelect && !p.optionValues.isNullOrEmpty()) {
                        // This call uses the class's own firstOrDefault, so an empty value picks
                        // the first option rather than none: with inputValue and defaultValue both
                        // null, the first option's sub-params are collected.
                        val option = p.optionValues.firstOrDefault(p.inputValue ?: p.defaultValue ?: "")
                        // Sub-params share the map's key space, so a later row or option child
                        // with the same key overwrites the earlier entry.
                        option?.params?.forEach { op -> out[op.key] = op.inputValue ?: op.defaultValue ?: "" }
                    }
                }

                else -> {
                }
            }
        }
        return out
    }

    /**
     * Returns the row index, or -1 when no Item has this key. Only the first match changes. A key
     * of a select option's child param sets that child in each option of the first Item holding
     * it, and returns that Item's index.
     */
    fun updateParamValue(key: String, newValue: String): Int {
        val idx = rows.indexOfFirst { it is ParamRow.Item && it.param.key == key }
        if (idx >= 0) {
            val row = rows[idx] as ParamRow.Item
            row.param.inputValue = newValue
            notifyItemChanged(idx)
            return idx
        }
        // Builds one list per row, empty for Headers, so an index into children is also a row
        // index.
        val children = rows.map { r -> (r as? ParamRow.Item)?.param?.optionValues.orEmpty().flatMap { it.params.orEmpty() }.filter { it.key == key } }
        val parent = children.indexOfFirst { it.isNotEmpty() }
        if (parent >= 0) children[parent].forEach { it.inputValue = newValue }
        return parent
    }

    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        is ParamRow.Header -> TYPE_HEADER
        is ParamRow.Item -> TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than TYPE_HEADER inflates an item row.
        return if (viewType == TYPE_HEADER) {
            val view = inflater.inflate(R.layout.item_param_group_header, parent, false)
            HeaderVH(view)
        } else {
            val view = inflater.inflate(R.layout.item_param_row, parent, false)
            ItemVH(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item click lambda captures position as it was at bind time.
        when (val row = rows[position]) {
            is ParamRow.Header -> {
                (holder as HeaderVH).bind(row)
                // Headers stay non-clickable whatever isInteractive is.
                holder.itemView.isEnabled = true
                holder.itemView.isClickable = false
            }

            is ParamRow.Item -> {
                (holder as ItemVH).bind(row.param, isInteractive) { onParamClick(row.param, position) }
            }
        }
    }

    override fun getItemCount(): Int = rows.size

    private class HeaderVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById(R.id.tvGroupName)
        fun bind(header: ParamRow.Header) {
            tvTitle.text = header.title
        }
    }

    /**
     * Nested rather than inner, so it has no ParamAdapter receiver and its select lookup uses the
     * top-level firstOrDefault, where an empty value gives no option.
     */
    private class ItemVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.tvParamName)
        private val tvDesc: TextView = itemView.findViewById(R.id.tvParamDesc)
        private val tvValue: TextView = itemView.findViewById(R.id.tvParamValue)

        fun bind(p: TaskParam, enabled: Boolean, onClick: () -> Unit) {
            tvName.text = p.name
            tvDesc.text = p.info
            // The switch check comes before every other branch, so a bool-typed param with
            // renderType select still shows ON or OFF.
            val isSwitch = (p.renderType ?: "").lowercase() == "switch" || p.type.lowercase() in listOf("bool", "boolean")
            val current = p.inputValue ?: p.defaultValue ?: ""
            val displayValue: String = when {
                // Strict parsing accepts only exactly "true" or "false"; "True" or "1" shows OFF.
                isSwitch -> (current.toBooleanStrictOrNull() ?: false).let { b -> if (b) "ON" else "OFF" }
                p.type.lowercase() in listOf("integer", "int") -> {
                    val num = current.toDoubleOrNull()
                    // Parses as a double first, so "3.7" shows 3, truncated toward zero;
                    // non-numeric text shows as is and empty shows "--".
                    num?.toInt()?.toString() ?: current.ifEmpty { "--" }
                }

                p.type.lowercase() in listOf("float", "double") || (p.renderType ?: "").lowercase() == "decimal" -> {
                    val num = current.toDoubleOrNull()
                    // Formats with the default locale, so 0.5 shows as "0.500" or "0,500"
                    // depending on device settings.
                    if (num != null) String.format("%.3f", num) else current.ifEmpty { "--" }
                }

                (p.renderType ?: "").lowercase() == "select" -> {
                    // An empty current value finds no option and shows "--"; an unknown key shows
                    // the first option's label.
                    if (p.optionValues.isNullOrEmpty()) current.ifEmpty { "--" }
                    else p.optionValues.firstOrDefault(current)?.label ?: current.ifEmpty { "--" }
                }

                else -> current.ifEmpty { "--" }
            }
            tvValue.text = displayValue
            itemView.isEnabled = enabled
            itemView.isClickable = enabled
            // The listener checks the enabled value captured at bind time, so a disabled row
            // ignores taps.
            itemView.setOnClickListener { if (enabled) onClick() }
        }
    }
}

// An empty key gives null; an unknown key falls back to the first option.
private fun List<ParamSelectOption>.firstOrDefault(key: String): ParamSelectOption? {
    // ItemVH uses this version, unlike the class's member version, which returns the first option
    // for an empty key.
    if (key.isEmpty()) return null
    return firstOrNull { it.key == key } ?: firstOrNull()
}
