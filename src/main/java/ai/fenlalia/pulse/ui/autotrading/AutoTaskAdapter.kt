/*
 * Renders AutoTradingTask rows in a RecyclerView, each with a symbol and strategy title, two rows
 * of labelled values, a type tag and a creation time. ListAdapter diffs submitted lists with DIFF
 * and calls onBindViewHolder, which hands each item to ItemVH.bind. Because holders are recycled,
 * bind first resets colours, tag style and second-row visibility. It then picks one of four
 * type-specific bind methods by taskType, and each sets its own labels, values and tag. Shared
 * helpers turn nullable numbers into signed money, percent or quantity strings, showing "-" when a
 * value is missing.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.manager.PulseTaskManager
import ai.fenlalia.pulse.ui.autotrading.hyper.HyperLossDefs
import ai.fenlalia.pulse.utils.TimeFormatters
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class AutoTaskAdapter(
    private val onItemClick: ((AutoTradingTask) -> Unit)? = null
) : ListAdapter<AutoTradingTask, AutoTaskAdapter.ItemVH>(DIFF) {

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<AutoTradingTask>() {
            // Rows count as the same item when taskId matches, so a task keeps its row across list
            // updates even if its position changes.
            override fun areItemsTheSame(o: AutoTradingTask, n: AutoTradingTask) = o.taskId == n.taskId
            // Content uses AutoTradingTask's equals, so whatever that compares decides when a
            // matched row is rebound.
            override fun areContentsTheSame(o: AutoTradingTask, n: AutoTradingTask) = o == n
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemVH {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_autotask_item, parent, false)
        return ItemVH(v, onItemClick)
    }

    override fun onBindViewHolder(holder: ItemVH, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Looks up all eleven text views once, when the holder is created, so rebinding only changes
     * text, colour and visibility.
     */
    class ItemVH(itemView: View, private val onItemClick: ((AutoTradingTask) -> Unit)?) :
        RecyclerView.ViewHolder(itemView) {

        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        private val tvLabelLeft: TextView = itemView.findViewById(R.id.tvLabelLeft)
        private val tvLeftValue: TextView = itemView.findViewById(R.id.tvLeftValue)
        private val tvLabelRight: TextView = itemView.findViewById(R.id.tvLabelRight)
        private val tvRightValue: TextView = itemView.findViewById(R.id.tvRightValue)
        private val tvLabelLeft2: TextView = itemView.findViewById(R.id.tvLabelLeft2)
        private val tvLeftValue2: TextView = itemView.findViewById(R.id.tvLeftValue2)
        private val tvLabelRight2: TextView = itemView.findViewById(R.id.tvLabelRight2)
        private val tvRightValue2: TextView = itemView.findViewById(R.id.tvRightValue2)
        private val tvTaskTag: TextView = itemView.findViewById(R.id.tvTaskTag)
        private val tvCreatedAt: TextView = itemView.findViewById(R.id.tvCreatedAt)

        fun bind(item: AutoTradingTask) {
            val ctx = itemView.context

            // 顶部标题：左为 symbol，右为策略名称
            val algorithmExt = PulseTaskManager.getAlgorithmWithName(ctx, item.strategy ?: "")
            // If no algorithm is found for the strategy, the raw strategy string is used, and a
            // null strategy is looked up as an empty string. Example: symbol "BTC" with label
            // "Grid" gives "BTC · Grid", while a blank label leaves just "BTC".
            val right = algorithmExt?.algorithmLabel ?: item.strategy.orEmpty()
            tvTitle.text = item.symbol.orEmpty() + if (right.isNotBlank()) " · $right" else ""

            // 重置颜色与样式（清除复用残留）；第二行重置为显示
            resetRowState(ctx)

            // 按 taskType 分流
            when (item.taskType) {
                "BACKTEST" -> bindBacktest(ctx, item)
                "HYPEROPT" -> bindHyperOpt(ctx, item)
                "DAILY_RUN" -> bindDailyRun(ctx, item)
                else -> bindDefault(ctx, item)
            }

            // An empty result for a blank time clears any text left from the previous item.
            tvCreatedAt.text = formatCreatedAt(ctx, item.createdAt)

            // The listener is set again on every bind so it captures this item rather than one
            // from an earlier use of the holder. With no callback, taps do nothing.
            itemView.setOnClickListener { onItemClick?.invoke(item) }
        }

        /**
         * Must run before the type-specific bind. Those methods recolour only some views, so
         * without this reset a loss-red value or a hidden second row could carry over from a
         * recycled holder. The tint is cleared so the plain tag drawable shows until a bind method
         * sets its own tint.
         */
        private fun resetRowState(ctx: Context) {
            // 数值字体色
            val value = ContextCompat.getColor(ctx, R.color.text_primary)
            val label = ContextCompat.getColor(ctx, android.R.color.darker_gray)
            listOf(tvLeftValue, tvRightValue, tvLeftValue2, tvRightValue2).forEach { it.setTextColor(value) }
            // label 颜色统一灰色
            listOf(tvLabelLeft, tvLabelRight, tvLabelLeft2, tvLabelRight2, tvCreatedAt).forEach { it.setTextColor(label) }
            // 第二行可见性
            showRow2()
            // tag 默认样式还原
            tvTaskTag.background = ContextCompat.getDrawable(ctx, R.drawable.bg_tag_round)
            tvTaskTag.backgroundTintList = null
            tvTaskTag.setTextColor(ContextCompat.getColor(ctx, android.R.color.white))
        }

        /**
         * Shows live snapshot profit and percent on the first row, and position quantity and
         * expiry on the second.
         */
        private fun bindDailyRun(ctx: Context, item: AutoTradingTask) {
            showRow2()
            // 第一行：当前盈亏 / 收益率（带符号+颜色）
            tvLabelLeft.setText(R.string.label_current_pnl)
            tvLabelRight.setText(R.string.label_current_pnl_pct)
            val pnlAbs = item.profitSnapshotAbs
            val pnlPct = item.profitSnapshotPct
            tvLeftValue.text = pnlAbs?.let { formatMoneySigned(it) } ?: "-"
            tvRightValue.text = pnlPct?.let { formatPercentSigned(it) } ?: "-"
            // Both first-row values share one colour, taken from the absolute profit when present
            // and otherwise from the percent.
            val pickColor = pickProfitColor(ctx, pnlAbs, pnlPct)
            tvLeftValue.setTextColor(pickColor)
            tvRightValue.setTextColor(pickColor)
            // 第二行：持仓数量 / 过期时间
            tvLabelLeft2.setText(R.string.label_position_qty)
            tvLeftValue2.text = item.positionQty?.let { formatQty(it) } ?: "-"
            tvLabelRight2.setText(R.string.label_expiration)
            tvRightValue2.text = item.expirationAt?.let { TimeFormatters.formatToLocalMinute(it) } ?: "-"
            // Only the right value is recoloured here. The left value keeps the primary colour set
            // by resetRowState.
            tvRightValue2.setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
            // 类型角标：DailyRun 样式
            tvTaskTag.setText(R.string.task_type_daily_run)
            tvTaskTag.backgroundTintList = ContextCompat.getColorStateList(ctx, R.color.tag_bg_daily)
            tvTaskTag.setTextColor(ContextCompat.getColor(ctx, R.color.tag_text_daily))
        }

        /**
         * Same layout as the backtest row, except that the drawdown cell can combine percent and
         * absolute amount, and the tag names the optimisation loss.
         */
        private fun bindHyperOpt(ctx: Context, item: AutoTradingTask) {
            showRow2()
            val pnlAbs = item.profitAbs
            val pnlPct = item.profitPct
            val winRate = item.winrate
            val dd = item.maxDrawdownPct
            val ddAbs = item.maxDrawdownAbs

            // 第一行：总盈亏 / 收益率
            tvLabelLeft.setText(R.string.label_total_pnl)
            tvLabelRight.setText(R.string.label_profit_pct)
            tvLeftValue.text = pnlAbs?.let { formatMoneySigned(it) } ?: "-"
            tvRightValue.text = pnlPct?.let { formatPercentSigned(it) } ?: "-"
            val pickColor = pickProfitColor(ctx, pnlAbs, pnlPct)
            tvLeftValue.setTextColor(pickColor)
            tvRightValue.setTextColor(pickColor)

            // 第二行：胜率 / 最大回撤
            tvLabelLeft2.setText(R.string.label_win_rate)
            tvLabelRight2.setText(R.string.label_max_drawdown)
            tvLeftValue2.text = winRate?.let { formatPercent(it) } ?: "-"
            tvRightValue2.text = formatMaxDrawdown(dd, ddAbs)
            tvLeftValue2.setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
            tvRightValue2.setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))

            // 角标：HyperOpt · {优化目标}
            val humanLoss = mapHyperLoss(ctx, item)
            // mapHyperLoss gives a localised name for a known key, the raw key for an unknown one,
            // and "-" when the key is missing. ifBlank also turns a blank resolved name into "-".
            tvTaskTag.text = "HYPEROPT · ${humanLoss.ifBlank { "-" }}"
            tvTaskTag.backgroundTintList = ContextCompat.getColorStateList(ctx, R.color.tag_bg_hyper)
            tvTaskTag.setTextColor(ContextCompat.getColor(ctx, R.color.tag_text_hyper))
        }

        // 回撤格式化：百分比与绝对值都有时同时展示
        private fun formatMaxDrawdown(pct: Double?, absV: Double?): String {
            // Returns "-" only when both values are null, which lets the final branch below rely
            // on absStr being set.
            if (pct == null && absV == null) return "-"

            val pctStr = pct?.let { formatPercent(it) }
            // 绝对值加上 $ 符号
            val absStr = absV?.let { "$" + String.format("%.2f", abs(it)) }

            return when {
                // Example: pct 12.3 with abs 120.5 gives "12.30% ($120.50)".
                pctStr != null && absStr != null -> "$pctStr ($absStr)"
                pctStr != null -> pctStr
                else -> absStr!!
            }
        }

        /**
         * Unlike the HyperOpt row, drawdown shows the percent only and the tag is a fixed string
         * resource.
         */
        private fun bindBacktest(ctx: Context, item: AutoTradingTask) {
            showRow2()
            // 第一行：总盈亏 / 收益率
            tvLabelLeft.setText(R.string.label_total_pnl)
            tvLabelRight.setText(R.string.label_profit_pct)
            val pnlAbs = item.profitAbs
            val pnlPct = item.profitPct
            val win = item.winrate
            val dd = item.maxDrawdownPct
            tvLeftValue.text = pnlAbs?.let { formatMoneySigned(it) } ?: "-"
            tvRightValue.text = pnlPct?.let { formatPercentSigned(it) } ?: "-"
            val pickColor = pickProfitColor(ctx, pnlAbs, pnlPct)
            tvLeftValue.setTextColor(pickColor)
            tvRightValue.setTextColor(pickColor)

            // 第二行：胜率 / 最大回撤
            tvLabelLeft2.setText(R.string.label_win_rate)
            tvLabelRight2.setText(R.string.label_max_drawdown)
            tvLeftValue2.text = win?.let { formatPercent(it) } ?: "-"
            tvRightValue2.text = dd?.let { formatPercent(it) } ?: "-"
            tvLeftValue2.setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
            tvRightValue2.setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))

            // 类型角标：Backtest 样式
            tvTaskTag.setText(R.string.task_type_backtest)
            tvTaskTag.backgroundTintList = ContextCompat.getColorStateList(ctx, R.color.tag_bg_backtest)
            tvTaskTag.setTextColor(ContextCompat.getColor(ctx, R.color.tag_text_backtest))
        }

        /**
         * Handles every taskType not matched in bind. The tag reuses the DailyRun resources.
         */
        private fun bindDefault(ctx: Context, item: AutoTradingTask) {
            // 第二行隐藏，第一行使用“时长 / 过期时间”
            hideRow2()
            tvLabelLeft.setText(R.string.label_duration)
            tvLeftValue.text = formatDuration(ctx, item.duration)
            tvLabelRight.setText(R.string.label_expiration)
            tvRightValue.text = item.expirationAt?.let { TimeFormatters.formatToLocalMinute(it) } ?: "-"
            tvRightValue.setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
            // 类型角标：保守为 DailyRun 样式
            tvTaskTag.setText(R.string.task_type_daily_run)
            tvTaskTag.backgroundTintList = ContextCompat.getColorStateList(ctx, R.color.tag_bg_daily)
            tvTaskTag.setTextColor(ContextCompat.getColor(ctx, R.color.tag_text_daily))
        }

        // 隐藏第二行（部分类型不需要展示）
        private fun hideRow2() {
            listOf(tvLabelLeft2, tvLeftValue2, tvLabelRight2, tvRightValue2).forEach { it.visibility = View.GONE }
        }

        // 显示第二行（其它类型需要）
        private fun showRow2() {
            listOf(tvLabelLeft2, tvLeftValue2, tvLabelRight2, tvRightValue2).forEach { it.visibility = View.VISIBLE }
        }

        private fun formatDuration(ctx: Context, duration: Int?): String {
            // The day count is passed both as the plural quantity and as the format argument. A
            // null duration gives "-".
            return duration?.let { ctx.resources.getQuantityString(R.plurals.duration_days_format, it, it) } ?: "-"
        }

        private fun formatCreatedAt(ctx: Context, createdAt: String?): String {
            if (createdAt.isNullOrBlank()) return ""
            // The time string is inserted unchanged into the format resource; no parsing happens
            // here.
            return ctx.getString(R.string.created_at_format, createdAt)
        }

        private fun formatMoneySigned(v: Double): String {
            // Zero counts as positive, so 0.0 shows "+$0.00" and -3.456 shows "-$3.46".
            val sign = if (v >= 0) "+" else "-"
            // String.format uses the default locale, so the decimal separator follows the device
            // settings.
            return sign + "$" + String.format("%.2f", abs(v))
        }

        private fun formatPercent(v: Double): String {
            // Values are taken as already in percent units, so 55.5 prints "55.50%".
            return String.format("%.2f%%", v)
        }

        private fun formatPercentSigned(v: Double): String {
            val sign = if (v >= 0) "+" else "-"
            // The sign is added by hand and the magnitude is formatted, so -0.5 prints "-0.50%"
            // and 0.0 prints "+0.00%".
            return String.format("%s%.2f%%", sign, abs(v))
        }

        private fun formatQty(v: Double): String {
            // A value within 1e-9 of its truncated long counts as whole, so 2.0 shows "2" and
            // 0.1234 shows "0.123".
            val isInt = abs(v - v.toLong()) < 1e-9
            return if (isInt) v.toLong().toString() else String.format("%.3f", v)
        }

        private fun pickProfitColor(ctx: Context, absV: Double?, pctV: Double?): Int {
            // Absolute profit takes priority, so abs 5 with pct -1 is still coloured as a profit.
            val ref = absV ?: pctV
            return when {
                ref == null -> ContextCompat.getColor(ctx, R.color.text_primary)
                // Only negative values count as losses, so exactly zero gets the profit colour.
                // Example: abs null with pct -1.2 gives the loss colour.
                ref < 0 -> ContextCompat.getColor(ctx, R.color.pulse_loss_red)
                else -> ContextCompat.getColor(ctx, R.color.pulse_profit_green)
            }
        }

        // 将优化损失函数易读化（使用共享映射，并从taskInfo读取）
        private fun mapHyperLoss(ctx: Context, item: AutoTradingTask): String {
            // taskInfo's "hyperopt_loss" entry must be a non-blank String. A missing entry,
            // another type or a blank value returns "-".
            val key = (item.taskInfo?.get("hyperopt_loss") as? String)?.takeIf { it.isNotBlank() }
                ?: return "-"
            // A negative index means the key is not listed in HyperLossDefs, so the raw key is
            // shown instead of a localised name.
            val idx = HyperLossDefs.indexOfKey(key)
            return if (idx >= 0) {
                ctx.getString(HyperLossDefs.ALL[idx].nameRes)
            } else key
        }
    }
}
