/*
 * Shows task pulse records as cards in a RecyclerView. submit and append hand ListAdapter a new
 * list each time, and DIFF decides which rows changed. Each VH looks up its five views once; bind
 * turns a TaskPulseInfo into a side-coloured bar and title, a local-minute date, a quantity and
 * high/low line, and a fallback price. The symbol prefix is read from symbolProvider at bind time,
 * so a new symbol only appears once rows are rebound.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.manager.TaskPulseInfo
import ai.fenlalia.pulse.utils.TimeFormatters
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * 用于任务脉动列表展示的轻量适配器
 * - 内容：左侧绿/红竖线，标题（<symbol> · Buy/Sell），日期，成交数量/高低，价格（AvgPrice优先，否则BuyPrice/CurrPrice）
 * - 使用 ListAdapter + DiffUtil 优化局部刷新
 */
class TaskPulseAdapter(
    private val symbolProvider: (() -> String?)? = null
) : ListAdapter<TaskPulseInfo, TaskPulseAdapter.VH>(DIFF) {

    /** 当前适配器中的数据数量（无表头） */
    fun dataSizeWithoutHeader(): Int = currentList.size

    /** 提交新数据或追加数据（reset=true 覆盖，false 追加） */
    fun submit(items: List<TaskPulseInfo>, reset: Boolean) {
        // Both branches pass a fresh list because currentList is read-only and DiffUtil compares
        // the old snapshot with the new one; reset=false with an empty batch still submits a copy.
        if (reset) submitList(items.toList()) else {
            val base = currentList.toMutableList()
            base.addAll(items)
            submitList(base)
        }
    }

    /** 追加数据 */
    fun append(items: List<TaskPulseInfo>) {
        // Unlike submit(items, false), an empty batch returns early without submitting anything.
        if (items.isEmpty()) return
        val base = currentList.toMutableList()
        base.addAll(items)
        submitList(base)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_task_pulse_card, parent, false)
        return VH(v, symbolProvider)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position))
    }

    class VH(itemView: View, private val symbolProvider: (() -> String?)?) : RecyclerView.ViewHolder(itemView) {
        private val vBar: View = itemView.findViewById(R.id.vBar)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        private val tvMetrics: TextView = itemView.findViewById(R.id.tvMetrics)
        private val tvPrice: TextView = itemView.findViewById(R.id.tvPrice)

        /** 判断是否为卖方向 */
        private fun isSell(sideRaw: String?): Boolean {
            // Matching ignores case, so "s", "Sell" or "SELL" mean sell; null, blank or any other
            // value falls to buy.
            val s = sideRaw?.trim() ?: ""
            return s.equals("S", true) || s.equals("SELL", true) || s.equals("sell", true)
        }

        private fun sideLabel(ctx: Context, sell: Boolean): String = ctx.getString(
            if (sell) R.string.label_sell else R.string.label_buy
        )

        private fun sideColorRes(sell: Boolean): Int = if (sell) R.color.pulse_loss_red else R.color.pulse_profit_green

        fun bind(item: TaskPulseInfo) {
            val ctx = itemView.context
            val sell = isSell(item.side)
            val color = ContextCompat.getColor(ctx, sideColorRes(sell))
            // 左侧颜色条
            vBar.setBackgroundColor(color)
            // 标题：仅 Buy/Sell 部分着色
            val sideText = sideLabel(ctx, sell)
            // A null provider or a null or blank result leaves the title as the side label alone.
            val symPrefix = (symbolProvider?.invoke() ?: "").trim()
            val dot = ctx.getString(R.string.dot_separator)
            val fullTitle = if (symPrefix.isNotEmpty())
                "$symPrefix $dot $sideText"
            else sideText
            val title = SpannableString(fullTitle)
            // Searching from the end finds the side label at the tail of the title rather than a
            // match inside the symbol prefix.
            val start = fullTitle.lastIndexOf(sideText)
            if (start >= 0) title.setSpan(ForegroundColorSpan(color), start, start + sideText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvTitle.text = title

            // 日期：本地时区格式化
            tvDate.text = TimeFormatters.formatToLocalMinute(item.createdAt)

            // 指标：成交数量（根据 FilledQty 与 OrderQty 显示）与 高/低（取 currHigh、currLow）
            val filled = item.filledQty?.takeIf { isFiniteNonZero(it) } ?: 0.0
            val order = item.orderQty?.takeIf { isFiniteNonZero(it) } ?: 0.0
            val qtyText = buildQtyText(ctx, filled, order)
            val high = fmtPriceOrDash(ctx, item.currHigh)
            val low = fmtPriceOrDash(ctx, item.currLow)
            // The high/low text is formatted first and passed as the second argument of the
            // metrics format.
            tvMetrics.text = ctx.getString(R.string.pulse_metrics_format, qtyText, ctx.getString(R.string.pulse_hl_format, high, low))
            // 右下：优先 AvgPrice，其次 BuyPrice，再次 CurrPrice
            val displayPrice = item.avgPrice?.takeIf { isFiniteNonZero(it) }
                ?: (item.buyPrice?.takeIf { isFiniteNonZero(it) }
                    ?: item.currPrice?.takeIf { isFiniteNonZero(it) })
            // The first finite non-zero value among avgPrice, buyPrice and currPrice wins;
            // avgPrice 0.0 with buyPrice 12.5 gives "$12.5", and all three missing gives the dash.
            tvPrice.text = fmtPriceOrDash(ctx, displayPrice)
        }
        /** 构建成交数量显示文本：FilledQty / OrderQty 格式化 */
        private fun buildQtyText(ctx: Context, filled: Double, order: Double): String {
            val dash = ctx.getString(R.string.label_dash)
            // Values within 1e-7 of zero count as zero. Both zero shows the dash; filled 5.0 with
            // order 5.0 shows only "5"; filled 3.0 with order 5.0, or filled 2.0 with order 0.0,
            // uses the ratio format.
            val bothZero = abs(filled) < 1e-7 && abs(order) < 1e-7
            if (bothZero) return ctx.getString(R.string.pulse_qty_format, dash)
            val ordPositive = abs(order) > 1e-7
            if (ordPositive && abs(filled - order) < 1e-7) {
                return ctx.getString(R.string.pulse_filled_only_format, fmtQty(order))
            }
            return ctx.getString(R.string.pulse_filled_ratio_format, fmtQty(filled), fmtQty(order))
        }

        /** 格式化数量：整数不显示小数，否则原样输出 */
        private fun fmtQty(v: Double): String {
            // toLong truncates toward zero, so 3.0 prints "3" while 3.25 keeps "3.25"; values past
            // the Long range clamp, miss the check and fall to toString.
            val l = v.toLong()
            return if (abs(v - l) < 1e-7) l.toString() else v.toString()
        }

        /** 判断数值是否为有限且非零 */
        private fun isFiniteNonZero(v: Double): Boolean = v.isFinite() && abs(v) > 1e-7

        /** 价格格式化：为空、非有限或为零显示 —；整数不带小数 */
        private fun fmtPriceOrDash(ctx: Context, v: Double?): String {
            // This dash is a literal character, not the R.string.label_dash used for quantities.
            if (v == null || v.isNaN() || v.isInfinite()) return "—"
            if (abs(v) < 1e-7) return "—"
            // For example, 1234.0 gives "$1234" and -0.5 gives "$-0.5".
            return "$" + fmtNumber(v)
        }

        /** 数字格式化：整数不带小数，否则原样输出 */
        private fun fmtNumber(v: Double): String {
            val l = v.toLong()
            return if (abs(v - l) < 1e-7) l.toString() else v.toString()
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<TaskPulseInfo>() {
            override fun areItemsTheSame(oldItem: TaskPulseInfo, newItem: TaskPulseInfo): Boolean {
                val oldId = oldItem.recordId?.trim() ?: ""
                val newId = newItem.recordId?.trim() ?: ""
                // When both sides have a non-blank recordId, that alone is the identity; otherwise
                // rows match on orderId together with createdAt.
                return if (oldId.isNotEmpty() && newId.isNotEmpty()) oldId == newId else (oldItem.orderId == newItem.orderId && oldItem.createdAt == newItem.createdAt)
            }
            override fun areContentsTheSame(oldItem: TaskPulseInfo, newItem: TaskPulseInfo): Boolean {
                // Whatever TaskPulseInfo.equals compares decides when a matched row is rebound.
                return oldItem == newItem
            }
        }
    }
}
