/*
 * Binds strategy template items into cards that show a title with an optional date range,
 * metadata, backtest metrics and action buttons. ListAdapter diffs each submitted list through
 * DIFF, and VH.bind formats every metric and picks one shared color for the profit, win-rate and
 * drawdown values and the quality bar. Each card wires three callbacks. Anonymous mode is
 * adapter-wide state that hides the auto-task button. The drawdown rule sits in the companion so
 * code outside the adapter can apply it.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.ItemTemplateBinding
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import java.math.RoundingMode

class TemplateAdapter(
    private val onClick: (TaskTemplateItem) -> Unit,
    private val onCreateBacktest: (TaskTemplateItem) -> Unit,
    private val onCreateAutoTask: (TaskTemplateItem) -> Unit
) : ListAdapter<TaskTemplateItem, TemplateAdapter.VH>(DIFF) {

    private var isAnonymousMode: Boolean = false

    fun updateAnonymousMode(isAnonymous: Boolean) {
        // Only a real change rebinds, and it must rebind every row, because DIFF compares items
        // and cannot see this flag.
        if (this.isAnonymousMode != isAnonymous) {
            this.isAnonymousMode = isAnonymous
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemTemplateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position))
    }

    inner class VH(private val b: ItemTemplateBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(item: TaskTemplateItem) {
            val rangeText = buildRange(item.timerange)
            // For example, a timerange of "20230101-20231231" appends " | 2023-01-01 -
            // 2023-12-31"; an unparsable range appends nothing.
            b.tvTitle.text = "${item.symbol} · ${item.strategy} · ${item.timeframe}$rangeText"
            b.tvMeta.visibility = View.VISIBLE
            b.tvMeta.text = buildMeta(item)

            val profitPct = item.profitTotalPct
            // Profit is shown as given, already in percent, with a plus sign only when it is
            // positive.
            b.tvProfitValue.text = profitPct?.let { "[ ${fmtSignedPct(it)}% ]" } ?: "[ — ]"

            val winratePct = normalizeWinrate(item.winrate)
            b.tvWinrateValue.text = winratePct?.let { "[ ${fmtPct(it)}% ]" } ?: "[ — ]"

            // An explicit percentage takes priority over the ratio; see resolveDrawdownPct.
            val drawdownPct = resolveDrawdownPct(item.maxDrawdown, item.maxDrawdownPct)
            b.tvDrawdownValue.text = drawdownPct?.let { "[ ${fmtPct(it)}% ]" } ?: "[ — ]"

            b.tvTradesValue.text = item.trades?.toString() ?: "—"
            b.tvSharpeValue.text = item.sharpe?.let { fmt2(it) } ?: "—"

            // The ratio is scaled to percent, so 0.125 shows "12.50%".
            val cagrPct = item.cagr?.times(100.0)
            b.tvCagrValue.text = cagrPct?.let { "${fmtPct(it)}%" } ?: "—"

            applyMetricColors(profitPct = profitPct, drawdownPct = drawdownPct)

            b.btnBacktest.visibility = View.VISIBLE
            b.btnAutoTask.visibility = if (isAnonymousMode) View.GONE else View.VISIBLE

            // Listeners are reset on every bind, so a recycled view always reports the item it
            // currently shows.
            b.root.setOnClickListener { onClick(item) }
            b.btnBacktest.setOnClickListener { onCreateBacktest(item) }
            b.btnAutoTask.setOnClickListener { onCreateAutoTask(item) }
        }

        private fun buildMeta(item: TaskTemplateItem): String {
            val updated = item.gmtModify?.takeIf { it.isNotBlank() } ?: "—"
            val version = item.templateVersion?.toString() ?: "—"
            val status = item.status?.takeIf { it.isNotBlank() } ?: "—"
            return b.root.context.getString(R.string.template_updated_label) +
                " $updated  |  v$version  |  $status"
        }

        private fun buildRange(timerange: String?): String {
            val (s, e) = parseTimerange(timerange)
            // Both ends must format, otherwise the whole range is left out.
            return if (s != null && e != null) " | $s - $e" else ""
        }

        // Expects "yyyyMMdd-yyyyMMdd"
        private fun parseTimerange(timerange: String?): Pair<String?, String?> {
            if (timerange.isNullOrBlank()) return null to null
            // limit = 2 splits at the first hyphen only, so "2023-01-01" yields "2023" and
            // "01-01", and both fail the length check.
            val parts = timerange.split("-", limit = 2)
            if (parts.size != 2) return null to null
            return format(parts[0]) to format(parts[1])
        }

        /**
         * Only the length is checked, not the digits; "20230105" becomes "2023-01-05".
         */
        private fun format(x: String): String? =
            if (x.length != 8) null else "${x.substring(0,4)}-${x.substring(4,6)}-${x.substring(6,8)}"

        // Values in 0..1 are treated as ratios and converted to percent
        private fun normalizeWinrate(v: Double?): Double? = when {
            v == null -> null
            // A value of exactly 1.0 counts as a ratio and shows as 100%.
            v in 0.0..1.0 -> v * 100.0
            else -> v
        }

        private fun applyMetricColors(profitPct: Double?, drawdownPct: Double?) {
            val context = b.root.context
            // Blue means unknown or flat profit, green means a gain and red means a loss.
            var colorRes = when {
                profitPct == null -> R.color.metric_blue
                profitPct > 0.0 -> R.color.metric_green
                profitPct < 0.0 -> R.color.metric_red
                else -> R.color.metric_blue
            }
            // Drawdown can only override green. With profit at 8%, a drawdown of 15% gives amber
            // and 25% gives red. Losing or flat profit keeps its color whatever the drawdown.
            if (profitPct != null && profitPct > 0.0 && drawdownPct != null) {
                colorRes = when {
                    drawdownPct >= 20.0 -> R.color.metric_red
                    drawdownPct >= 12.0 -> R.color.metric_amber
                    else -> colorRes
                }
            }
            val color = ContextCompat.getColor(context, colorRes)
            b.tvProfitValue.setTextColor(color)
            b.tvWinrateValue.setTextColor(color)
            b.tvDrawdownValue.setTextColor(color)
            b.viewQualityBar.setBackgroundColor(color)
        }
    }

    private fun normalizeCagrPct(v: Double?): Double? {
        if (v == null || v.isNaN() || v.isInfinite()) return null
        return v.coerceIn(-500.0, 500.0)
    }

    /**
     * BigDecimal(v) takes the exact binary value of the double and rounds it HALF_UP to two
     * places. toPlainString never uses exponent notation.
     */
    private fun fmt2(v: Double): String = BigDecimal(v).setScale(2, RoundingMode.HALF_UP).toPlainString()
    private fun fmtPct(v: Double): String = BigDecimal(v).setScale(2, RoundingMode.HALF_UP).toPlainString()
    private fun fmtSignedPct(v: Double): String {
        val s = fmtPct(v)
        // Zero gets no sign, and negative values keep their own minus sign.
        return if (v > 0) "+${s}" else s
    }

    companion object {
        // Also read by TemplateLibraryFragment's risk filter.
        internal fun resolveDrawdownPct(ddRatio: Double?, ddPct: Double?): Double? = when {
            ddPct != null -> ddPct
            ddRatio == null -> null
            // Ratios up to 1.5 are scaled, so 0.18 becomes 18.0. Larger values, such as 2.0, are
            // taken as percentages already.
            ddRatio in 0.0..1.5 -> ddRatio * 100.0
            else -> ddRatio
        }

        private val DIFF = object : DiffUtil.ItemCallback<TaskTemplateItem>() {
            // Rows match by id, and a matched row redraws when equals on TaskTemplateItem reports
            // any difference.
            override fun areItemsTheSame(o: TaskTemplateItem, n: TaskTemplateItem) = o.id == n.id
            override fun areContentsTheSame(o: TaskTemplateItem, n: TaskTemplateItem) = o == n
        }
    }
}
