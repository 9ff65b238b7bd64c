/*
 * Binds a RecyclerView to the holdings list from HomeViewModel. setupHoldingsList installs a
 * HoldingAdapter, a linear layout and a divider, then observes homeVM.holdings and resubmits each
 * emitted list after passing it through a transform. holdingsTransformByAsset builds such a
 * transform for one asset class.
 */
package ai.fenlalia.pulse.ui.common

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.model.stock.HoldingAdapter
import ai.fenlalia.pulse.model.stock.HoldingRow
import ai.fenlalia.pulse.ui.home.HomeViewModel
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun setupHoldingsList(
    context: Context,
    recyclerView: RecyclerView,
    owner: LifecycleOwner,
    homeVM: HomeViewModel,
    transform: (List<HoldingRow>) -> List<HoldingRow> = { it },
    dividerRes: Int = R.drawable.divider
): HoldingAdapter {
    val adapter = HoldingAdapter()
    recyclerView.adapter = adapter
    recyclerView.layoutManager = LinearLayoutManager(context)
    recyclerView.addItemDecoration(
        DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            // If the drawable can't be loaded, getDrawable returns null and the decoration keeps
            // its default divider.
            ContextCompat.getDrawable(context, dividerRes)?.let { setDrawable(it) }
        }
    )
    homeVM.holdings.observe(owner) { all -> adapter.submit(transform(all)) }
    return adapter
}

/** Reusable filter by asset class: pass true for crypto, false for stocks */
fun holdingsTransformByAsset(isCrypto: Boolean): (List<HoldingRow>) -> List<HoldingRow> = { rows ->
    val filtered = rows.filterIsInstance<HoldingRow.Item>().filter { row ->
        val ac = row.data.assetClass
        // A non-blank asset class decides by a case-insensitive match; only a blank one falls back
        // to checking for a slash in the symbol. Header rows in the input are dropped by
        // filterIsInstance and one Header is prepended, so empty input yields a lone header.
        if (ac.isNotBlank()) ac.equals(if (isCrypto) "crypto" else "us_equity", true)
        else if (isCrypto) row.data.symbol.contains("/", ignoreCase = true)
        else !row.data.symbol.contains("/", ignoreCase = true)
    }
    listOf<HoldingRow>(HoldingRow.Header) + filtered
}
