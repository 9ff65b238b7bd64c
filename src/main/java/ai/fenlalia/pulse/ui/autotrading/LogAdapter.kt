/*
 * Shows log lines in a RecyclerView, one item_task_log row per string, in the order given.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class LogAdapter : RecyclerView.Adapter<LogAdapter.VH>() {
    private val items = mutableListOf<String>()
    fun submit(list: List<String>) {
        // Copies the given list in, so later changes to the caller's list are not seen, and
        // redraws every row.
        items.clear(); items.addAll(list); notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_task_log, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.tv.setText(items[position])
    }

    override fun getItemCount() = items.size
    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val tv: TextView = v.findViewById(R.id.tvLog)
    }
}
