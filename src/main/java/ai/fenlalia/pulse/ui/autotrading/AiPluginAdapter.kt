/*
 * Shows a list of the user's selected AI plugins, each row with its label and a one-line summary
 * of its parameter values. The caller replaces the whole list through submit, which redraws every
 * row. Edit and remove clicks go to the optional callbacks with the row's state. When the adapter
 * is read-only, both buttons are hidden and do nothing.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class AiPluginAdapter(
    private val onEdit: ((SelectedAiPluginState) -> Unit)? = null,
    private val onRemove: ((SelectedAiPluginState) -> Unit)? = null,
    private val editable: Boolean = true
) : RecyclerView.Adapter<AiPluginAdapter.VH>() {

    /**
     * Holds the rows currently shown; only submit changes it, so positions from onBindViewHolder
     * index into it.
     */
    private val items = mutableListOf<SelectedAiPluginState>()

    /**
     * Replaces the list rather than merging it, and redraws every row because there is no per-item
     * diff.
     */
    fun submit(list: List<SelectedAiPluginState>) {
        items.clear(); items.addAll(list); notifyDataSetChanged()
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvLabel: TextView = itemView.findViewById(R.id.tvPluginLabel)
        private val tvParams: TextView = itemView.findViewById(R.id.tvPluginParams)
        private val btnEdit: ImageButton = itemView.findViewById(R.id.btnEdit)
        private val btnRemove: ImageButton = itemView.findViewById(R.id.btnRemove)
        val ctx: Context = itemView.context

        fun bind(state: SelectedAiPluginState) {
            tvLabel.text = state.plugin.label

            // 构建参数展示文本
            val paramsStr = state.paramValues
                .filter { it.key != "ai_sector_key" }
                .entries
                .joinToString(separator = "; ") { (key, value) ->
                    // 根据 key 去插件定义中寻找对应的参数名称
                    val displayName = state.plugin.params.find { it.key == key }?.name
                        ?: when(key) {
                            "ai_sector_label" -> ctx.getString(R.string.label_sector)
                            else -> key
                        }
                    "$displayName=$value"
                }

            // An empty summary, which happens when there are no values or only the sector key,
            // shows a placeholder text instead.
            tvParams.text = if (paramsStr.isEmpty()) ctx.getString(R.string.ai_no_params_set) else paramsStr

            btnEdit.visibility = if (editable) View.VISIBLE else View.GONE
            btnRemove.visibility = if (editable) View.VISIBLE else View.GONE
            // Each bind sets the listeners again, so a recycled holder reports the item it now
            // shows. A null callback makes the click do nothing.
            if (editable) {
                btnEdit.setOnClickListener { onEdit?.invoke(state) }
                btnRemove.setOnClickListener { onRemove?.invoke(state) }
            } else {
                btnEdit.setOnClickListener(null)
                btnRemove.setOnClickListener(null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_plugin_selected, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
