/*
 * Shows the loss definitions in a RecyclerView list and filters them by search text. Each
 * definition's title and description strings are resolved once, when the adapter is built, and
 * lowercased copies are kept for matching. filter() replaces the displayed list with either the
 * full list or a substring-matched subset. Tapping a row passes that row's definition to onClick.
 */
package ai.fenlalia.pulse.ui.autotrading.hyper

import ai.fenlalia.pulse.databinding.ItemHyperlossBinding
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class HyperLossAdapter(
    context: Context,
    defs: List<HyperLossDef>,
    private val onClick: (HyperLossDef) -> Unit
) : RecyclerView.Adapter<HyperLossAdapter.VH>() {

    // Data holder for a loss item with localized texts
    private data class LocalizedLoss(
        val def: HyperLossDef,
        val keyLower: String,
        val nameTextLower: String,
        val descTextLower: String,
        val nameText: String,
        val descText: String
    )

    /**
     * Strings come from the context given at construction, so the texts stay fixed for the life of
     * this adapter.
     */
    private val all: List<LocalizedLoss> = defs.map {
        val t = context.getString(it.nameRes)
        val d = context.getString(it.descRes)
        LocalizedLoss(
            def = it,
            keyLower = it.key.lowercase(),
            nameTextLower = t.lowercase(),
            descTextLower = d.lowercase(),
            nameText = t,
            descText = d
        )
    }

    /**
     * Row positions index this list rather than defs, and getItemCount and onBindViewHolder both
     * read it.
     */
    private var filtered: List<LocalizedLoss> = all

    fun filter(query: String?) {
        // A null, empty or blank query becomes "" and brings back the full list; "  Sharpe "
        // becomes "sharpe", which matches the key "sharpehyperoptloss".
        val q = query?.trim()?.lowercase() ?: ""
        filtered = if (q.isEmpty()) {
            all
        } else {
            // An item is kept when the query is a case-insensitive substring of its key, name or
            // description, and kept items stay in defs order.
            all.filter { item ->
                item.keyLower.contains(q) || item.nameTextLower.contains(q) || item.descTextLower.contains(q)
            }
        }
        notifyDataSetChanged()
    }

    class VH(val b: ItemHyperlossBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemHyperlossBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = filtered[position]
        holder.b.tvTitle.text = item.nameText
        holder.b.tvDesc.text = item.descText
        holder.b.tvKey.text = item.def.key
        // The listener is set again on every bind so that a recycled row reports the item now
        // bound to it.
        holder.b.root.setOnClickListener { onClick(item.def) }
    }

    override fun getItemCount(): Int = filtered.size
}
