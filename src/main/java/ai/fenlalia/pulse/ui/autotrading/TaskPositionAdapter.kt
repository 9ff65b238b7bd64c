/*
 * Renders a task's position entries as cards, one row per TaskPositionInfo. submit hands
 * ListAdapter a fresh copy of the list, and DIFF compares it with the current list off the main
 * thread. Each visible row is then filled by VH.bind, which shows "-" for any blank or missing
 * value.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.manager.TaskPositionInfo
import ai.fenlalia.pulse.utils.TimeFormatters
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isGone
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class TaskPositionAdapter : ListAdapter<TaskPositionInfo, TaskPositionAdapter.VH>(DIFF) {

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<TaskPositionInfo>() {
            override fun areItemsTheSame(old: TaskPositionInfo, new: TaskPositionInfo): Boolean {
                // Two entries are treated as the same row when task id, order id and creation time
                // all match; two null values compare as equal.
                return old.taskId == new.taskId &&
                        old.orderId == new.orderId &&
                        old.createdAt == new.createdAt
            }

            override fun areContentsTheSame(old: TaskPositionInfo, new: TaskPositionInfo): Boolean {
                // Any difference found by TaskPositionInfo's equals causes the matched row to be
                // rebound.
                return old == new
            }
        }
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvQty: TextView = itemView.findViewById(R.id.tvQty)
        private val tvAvgPrice: TextView = itemView.findViewById(R.id.tvAvgPrice)
        private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        private val tvHint: TextView = itemView.findViewById(R.id.tvHint)

        fun bind(item: TaskPositionInfo) {
            val ctx = itemView.context

            // Blank strings count as missing, so both "" and null show as "-".
            val buyQty = item.orderQty?.takeIf { it.isNotBlank() } ?: "-"
            val execQty = item.filledQty?.takeIf { it.isNotBlank() } ?: "-"
            tvQty.text = ctx.getString(R.string.position_qty_format, buyQty, execQty)

            // Date
            tvDate.text = item.createdAt?.let { TimeFormatters.formatToLocalMinute(it) } ?: "-"

            val avgPrice = item.avgEntryPrice?.takeIf { it.isNotBlank() } ?: "-"
            tvAvgPrice.text = ctx.getString(R.string.position_avg_price_format, avgPrice)

            // Hint is always hidden
            tvHint.isGone = true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_task_position_card, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position))
    }

    fun submit(list: List<TaskPositionInfo>) {
        // Copying the list matters because ListAdapter ignores a submit of the very instance it
        // already holds, and later changes to the caller's list cannot alter what the differ
        // compares.
        submitList(list.toList())
    }
}
