/*
 * Shows portfolio holdings in a RecyclerView through ListAdapter, which diffs each submitted list
 * on a background thread against the current one and animates only the rows that changed. Lists
 * come in by replacing everything (submit, submitHoldings) or by appending to what is shown
 * (append), and each path hands submitList a new list. Each row inflates item_holding_row and
 * binds the Holding's ready-made strings as they are.
 */
package ai.fenlalia.pulse.model.stock

import ai.fenlalia.pulse.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter for holdings using AsyncListDiffer for smooth diff.
 * - No payload/partial-update path here.
 */
class HoldingAdapter : ListAdapter<Holding, HoldingAdapter.ItemVH>(DIFF) {

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Holding>() {
            // The symbol is the row identity, so two holdings that share a symbol count as the
            // same item, and a changed price is an update, not a remove plus insert.
            override fun areItemsTheSame(old: Holding, new: Holding): Boolean =
                old.symbol == new.symbol

            // Data-class equality compares every field, so any changed string or plPositive
            // rebinds the row.
            override fun areContentsTheSame(old: Holding, new: Holding): Boolean =
                old == new
        }
    }
    /** 헤더 포함 전체를 제출할 때: HoldingRow 리스트 중 Item만 Holding으로 변환해 반영 */
    fun submit(rows: List<HoldingRow>) {
        // Header rows are dropped, so for [header, item A, item B] only A and B are shown.
        val holdings = rows.filterIsInstance<HoldingRow.Item>().map { it.data }
        submitList(holdings) // AsyncListDiffer 가 diff + 애니메이션
    }
    /** 바로 Holding 리스트를 제출할 때 (헤더 책임이 다른 쪽에서 처리될 때 사용) */
    fun submitHoldings(list: List<Holding>) {
        // The copy means later changes to the caller's list can't alter what the differ is
        // comparing.
        submitList(list.toList())
    }

    fun append(more: List<Holding>) {
        if (more.isEmpty()) return

        // A new list is built because ListAdapter ignores a list it already holds.
        val newList = currentList.toMutableList()
        newList.addAll(more)
        submitList(newList)
    }

    fun dataSizeWithoutHeader():Int{
        // Only Holding items are stored, so this count never includes header rows.
        return currentList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_holding_row, parent, false)
        return ItemVH(view)
    }

    override fun onBindViewHolder(holder: ItemVH, position: Int) {
        holder.bind(getItem(position))
    }

    class ItemVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.tvName)
        private val tvLatest: TextView = itemView.findViewById(R.id.tvLatest)
        private val tvQty: TextView = itemView.findViewById(R.id.tvQty)
        private val tvMktValue: TextView = itemView.findViewById(R.id.tvMktValue)
        private val tvFlag: TextView = itemView.findViewById(R.id.tvFlag)      // country
        private val tvSymbol: TextView = itemView.findViewById(R.id.tvSymbol)  // stock symbol
        private val tvAvg: TextView = itemView.findViewById(R.id.tvAvg)
        private val tvLocked: TextView = itemView.findViewById(R.id.tvLocked)
        private val tvPL: TextView = itemView.findViewById(R.id.tvPL)

        fun bind(h: Holding) {
            tvName.text = h.name
            tvLatest.text = h.latestPrice
            tvQty.text = h.qty
            tvMktValue.text = h.marketValue
            tvFlag.text = h.country
            tvSymbol.text = h.symbol    // e.g., "AAPL"
            tvAvg.text = h.avgEntry
            tvLocked.text = h.locked
            tvPL.text = h.plRef

            // Green when plPositive is true, else red, including at zero.
            val color = if (h.plPositive) android.R.color.holo_green_dark
            else android.R.color.holo_red_dark
            tvPL.setTextColor(itemView.context.getColor(color))
        }
    }

}
