/*
 * Binds order records to cards in a RecyclerView list, diffing by order id to decide which rows
 * change. Each card's holder turns the raw side, order type, status and date strings into
 * localized, coloured text. The side picks a red or green colour that is used on both the side bar
 * and the side word in the title. The status looks up a string resource by a derived name. An
 * unparseable date or an unknown type falls back to the raw text.
 */
package ai.fenlalia.pulse.ui.orders

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.model.SelectOption
import ai.fenlalia.pulse.ui.orders.model.Order
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.text.Regex

class OrderAdapter : ListAdapter<Order, OrderAdapter.VH>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_order_card, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position))
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val vBar = itemView.findViewById<View>(R.id.vBar)
        private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        private val tvDate = itemView.findViewById<TextView>(R.id.tvDate)
        private val tvMetrics = itemView.findViewById<TextView>(R.id.tvMetrics)
        private val tvStatus = itemView.findViewById<TextView>(R.id.tvStatus)

        /**
         * Anything other than S or SELL in any letter case, including null or blank, is treated as
         * a buy; the result pairs the label with a colour resource id.
         */
        private fun resolveSide(ctx: Context, sideRaw: String?): Pair<String, Int> {
            val isSell = (sideRaw?.trim() ?: "").let { it.equals("S", true) || it.equals("SELL", true) }
            val label = if (isSell) ctx.getString(R.string.label_sell) else ctx.getString(R.string.label_buy)
            return label to if (isSell) R.color.pulse_loss_red else R.color.pulse_profit_green
        }

        /**
         * Matches the type against the option keys ignoring case, so "LIMIT" finds the limit
         * option; an unknown type is shown as given and a blank one as a dash.
         */
        private fun resolveOrderTypeLabel(ctx: Context, raw: String): String {
            val normalized = raw.takeIf { it.isNotBlank() } ?: "-"
            val orderTypeOptions = arrayOf(
                SelectOption("market", ctx.getString(R.string.order_type_market)),
                SelectOption("limit", ctx.getString(R.string.order_type_limit)),
                SelectOption("stop", ctx.getString(R.string.order_type_stop)),
                SelectOption("stop_limit", ctx.getString(R.string.order_type_stop_limit)),
                SelectOption("trailing_stop", ctx.getString(R.string.order_type_trailing_stop)),
            )
            return orderTypeOptions.find { it.key.equals(normalized, true) }?.label ?: normalized
        }

        /**
         * Converts an ISO-8601 instant to the device's time zone and prints only year, month and
         * day; any parse failure returns the input unchanged.
         */
        private fun formatDate(iso: String): String {
            return try {
                val parsed = Instant.parse(iso)
                val zoned = parsed.atZone(ZoneId.systemDefault())
                DATE_FMT.format(zoned)
            } catch (_: Exception) {
                iso
            }
        }

        fun bind(order: Order) {
            val ctx = itemView.context

            val symbolText = order.symbol.ifBlank { "-" }
            val (sideLabel, sideColorRes) = resolveSide(ctx, order.side)
            val sideColor = ContextCompat.getColor(ctx, sideColorRes)
            vBar.setBackgroundColor(sideColor)

            val orderTypeText = resolveOrderTypeLabel(ctx, order.orderType)
            val title = "$symbolText ${ctx.getString(R.string.dot_separator)} $sideLabel ${ctx.getString(R.string.dot_separator)} $orderTypeText"
            val spannable = SpannableString(title)
            // Colours only the first occurrence of the side label in the title; if the label is
            // not found, no span is set.
            val sideStart = title.indexOf(sideLabel)
            if (sideStart >= 0) {
                spannable.setSpan(
                    ForegroundColorSpan(sideColor),
                    sideStart,
                    sideStart + sideLabel.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
            tvTitle.text = spannable

            tvDate.text = formatDate(order.date)

            // Quantities are passed as strings into the format resource, and a blank average fill
            // price becomes a dash.
            tvMetrics.text = ctx.getString(
                R.string.order_metrics_format,
                order.qty.toString(),
                order.filledQty.toString(),
                order.avgFilledPrice.ifBlank { "-" },
            )

            val (statusText, statusColorRes) = resolveStatusLabelAndColor(ctx, order.status)
            tvStatus.text = statusText
            tvStatus.setTextColor(ContextCompat.getColor(ctx, statusColorRes))
        }

        private fun resolveStatusLabelAndColor(ctx: Context, status: String): Pair<String, Int> {
            val displayed = status.trim().ifBlank { "-" }
            // Builds a resource-name-safe key: " Partially Filled " becomes "partially_filled", so
            // the lookup is task_status_partially_filled; a blank status becomes "-" and then "_".
            val normalized = displayed.lowercase(Locale.US).replace(Regex("[^a-z0-9_]"), "_")
            // getIdentifier returns 0 when no such string exists, in which case the trimmed raw
            // status is shown.
            val resId = ctx.resources.getIdentifier("task_status_$normalized", "string", ctx.packageName)
            val statusText = if (resId != 0) ctx.getString(resId) else displayed

            // The colour uses the normalized key, so "Partially Filled" and "partially-filled"
            // both map to green; unlisted statuses are black.
            val colorRes = when (normalized) {
                "filled", "partially_filled" -> R.color.pulse_profit_green
                "canceled", "cancelled", "rejected", "expired" -> R.color.pulse_loss_red
                else -> android.R.color.black
            }
            return statusText to colorRes
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Order>() {
            // Rows are matched by id and redrawn only when equals reports a change in content.
            override fun areItemsTheSame(oldItem: Order, newItem: Order): Boolean = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Order, newItem: Order): Boolean = oldItem == newItem
        }
        /**
         * One formatter is shared by all holders; DateTimeFormatter is immutable, so sharing it
         * needs no copies.
         */
        private val DATE_FMT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy/MM/dd")
    }
}
