/*
 * Shows a bottom sheet that reviews a pending trade order taken from submitParam and submits it
 * through AlpacaManager when the user confirms. The caller sets submitParam and listener before
 * the sheet starts. onCreateDialog builds the binding, and onStart fills the rows and wires the
 * buttons. Confirming looks up the last used account, first queries the symbol's position when
 * selling, then calls place; its reply resets the progress state, tells the listener and either
 * dismisses or shows an error. A reply taken as a wash-trade rejection opens a dialog that can
 * cancel open orders on the opposite side and call place again.
 */
package ai.fenlalia.pulse.ui.trade

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.BsReviewTradeOrderBinding
import ai.fenlalia.pulse.manager.AlpacaManager
import ai.fenlalia.pulse.manager.GlobalSessionManager
import ai.fenlalia.pulse.model.TradeAccount
import ai.fenlalia.pulse.model.TradeSubmitParam

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class QuickTradeConfirmBottomSheet : BottomSheetDialogFragment() {

    /**
     * Gets true and the server message on success, or false on an ordinary failure; a wash-trade
     * failure opens the resolver dialog and does not call it.
     */
    interface Listener {
        fun onOrderPlaced(success: Boolean, message: String)
    }

    private var _binding: BsReviewTradeOrderBinding? = null
    /**
     * Throws if read before onCreateDialog or after onDestroyView, which is why the reply handler
     * in place checks _binding first.
     */
    private val binding get() = _binding!!

    /**
     * Must be set before the sheet starts: render draws nothing while it is null, and doPlaceOrder
     * shows a toast instead of submitting.
     */
    var submitParam: TradeSubmitParam? = null
    var listener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // The binding is made here, when the dialog is built, so it already exists when onStart
        // fills it.
        _binding = BsReviewTradeOrderBinding.inflate(LayoutInflater.from(context))
        dialog.setContentView(binding.root)
        // Tapping outside no longer closes the sheet, so a pending order is not left without its
        // reply view by a stray touch.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again each time the sheet returns to the foreground, so the rows are
        // redrawn and the click listeners set again.
        render()

        binding.btnCancel.setOnClickListener {
            dismiss()
        }

        binding.btnConfirm.setOnClickListener {
            doPlaceOrder()
        }
    }

    private fun render() {
        val p = submitParam ?: return

        // The side is matched ignoring case: "BUY" gets the buy label in blue, while any other
        // value, not only "sell", gets the sell label in red.
        binding.tvSide.text = getString(
            if (p.side.equals("buy", true)) R.string.label_buy else R.string.label_sell
        )
        binding.tvSide.setTextColor(
            requireContext().getColor(
                if (p.side.equals("buy", true)) android.R.color.holo_blue_dark else android.R.color.holo_red_dark
            )
        )

        binding.tvSymbol.text = p.symbol
        binding.tvOrderType.text = p.orderType.uppercase()

        binding.tvPurchaseTypeTitle.text = getString(R.string.purchase_type)
        binding.tvPurchaseTypeValue.text = p.purchaseType.uppercase()

        // Only a purchase type equal to "dollars", ignoring case, is titled as an amount; every
        // other type is titled as a quantity.
        binding.tvAmountTitle.text = getString(
            if (p.purchaseType.equals("dollars", true)) R.string.label_amount else R.string.label_qty
        )
        binding.tvAmountValue.text = p.buyAmount.toPlainString()

        // A missing time in force is shown as DAY.
        binding.tvTifValue.text = (p.tifValue ?: "DAY").uppercase()

        // Any order type outside these five leaves the price row with whatever text the layout
        // already holds.
        when (p.orderType.lowercase()) {
            "market" -> {
                binding.tvPriceTitle.text = getString(R.string.trade_price)
                binding.tvPriceValue.text = getString(R.string.trade_price_market)
            }

            "limit" -> {
                binding.tvPriceTitle.text = getString(R.string.trade_price_limit)
                binding.tvPriceValue.text = p.limitPrice?.toPlainString() ?: "--"
            }

            "stop" -> {
                binding.tvPriceTitle.text = getString(R.string.trade_price_stop)
                binding.tvPriceValue.text = p.stopPrice?.toPlainString() ?: "--"
            }

            "stop_limit" -> {
                binding.tvPriceTitle.text = getString(R.string.trade_price_stop_limit)
                // Missing prices are dropped before joining: limit 10.5 and stop 10 give
                // "10.5/10", a stop of 10 alone gives "10", and neither gives an empty string.
                binding.tvPriceValue.text = listOfNotNull(
                    p.limitPrice?.toPlainString(),
                    p.stopPrice?.toPlainString()
                ).joinToString("/")
            }

            "trailing_stop" -> {
                binding.tvPriceTitle.text = p.trailStopType ?: "TRAIL"
                binding.tvPriceValue.text = p.trailStopValue?.toPlainString() ?: "--"
            }
        }
    }

    private fun doPlaceOrder() {
        lifecycleScope.launch {
            val p = submitParam
            if (p == null) {
                Toast.makeText(requireContext(), "Invalid parameters", Toast.LENGTH_SHORT).show()
                return@launch
            }
            val account = GlobalSessionManager.getAccountLastTimeUsed(requireContext(), false)
            // Progress is shown before the account check, so the missing-account path below has to
            // turn it off again.
            setSubmitting(true)
            if (account == null) {
                Toast.makeText(requireContext(), "Invalid account", Toast.LENGTH_SHORT).show()
                setSubmitting(false)
                return@launch
            }
            // 若为卖出，先查询该标的的持仓
            if (p.side.equals("sell", true)) {
                AlpacaManager.asyncFetchSymbolPosition(p.symbol, account) { _, _, _, _ ->
                    // 无论查询结果如何，都尝试下单
                    place(p, account)
                }
            } else {
                place(p, account)
            }
        }
    }

    /**
     * Internal so the wash-trade resolver can call it again; it never turns progress on itself,
     * which its callers do beforehand.
     */
    internal fun place(p: TradeSubmitParam, account: TradeAccount) {
        AlpacaManager.placeOrder(p, account) { success, msg ->
            // The sheet may be closed while the order is pending: then there is nothing left to
            // show the reply on.
            activity?.runOnUiThread {
                if (_binding == null) return@runOnUiThread
                setSubmitting(false)
                if (success) {
                    Toast.makeText(requireContext(), getString(R.string.label_order_submitted), Toast.LENGTH_SHORT).show()
                    listener?.onOrderPlaced(true, msg)
                    // On success the listener hears first, then session data is refreshed and the
                    // sheet closes.
                    GlobalSessionManager.refreshSessionData()
                    dismiss()
                } else {
                    if (isWashTrade(msg)) {
                        // 提示用户取消该标的的相反方向委托后重试
                        showWashTradeResolver(p, account, msg)
                    } else {
                        // A blank failure message is replaced on screen by the generic text, while
                        // the listener still gets the raw message.
                        val showMsg = if (msg.isBlank()) getString(R.string.label_op_failed) else msg
                        Toast.makeText(requireContext(), showMsg, Toast.LENGTH_LONG).show()
                        listener?.onOrderPlaced(false, msg)
                    }
                }
            }
        }
    }

    private fun isWashTrade(msg: String?): Boolean {
        // Null or blank never counts; otherwise the text is lowercased in the root locale, so
        // "Wash Trade detected" matches.
        if (msg.isNullOrBlank()) return false
        val m = msg.lowercase(Locale.ROOT)
        return m.contains("wash trade") || m.contains("opposite side") || m.contains("40310000")
    }

    private fun showWashTradeResolver(p: TradeSubmitParam, account: TradeAccount, rawMsg: String?) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.alpaca_wash_trade_title))
            .setMessage(getString(R.string.alpaca_wash_trade_message, p.symbol))
            .setPositiveButton(R.string.label_cancel_existing_orders) { d, _ ->
                d.dismiss()
                // 取消该标的相反方向的开放订单
                lifecycleScope.launch {
                    try {
                        setSubmitting(true)
                        val open = AlpacaManager.fetchOpenOrdersForSymbol(account, p.symbol)
                        // Buy maps to sell, and any other side maps to buy.
                        val opposite = if (p.side.equals("buy", true)) "sell" else "buy"
                        // Only orders still in new, accepted or pending_new are cancelled; orders
                        // in any other status are left alone.
                        val cancelable = open.filter {
                            it.optString("side").equals(opposite, true) &&
                                    it.optString("status")?.lowercase(Locale.ROOT) in setOf("new", "accepted", "pending_new")
                        }
                        var ok = true
                        for (o in cancelable) {
                            val id = o.optString("id")
                            // cancelOrder is called before the && so every order gets its attempt
                            // even after one fails; ok stays false once any cancel returns false.
                            ok = AlpacaManager.cancelOrder(account, id) && ok
                        }
                        // 再重试一次下单
                        place(p, account)
                        // The retry above runs even when some cancels failed; this toast only
                        // warns about it.
                        if (!ok) {
                            Toast.makeText(requireContext(), getString(R.string.some_orders_cancel_failed), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: CancellationException) {
                        // The sheet was closed: nothing is left to update.
                        throw e
                    } catch (e: Throwable) {
                        // Any other failure resets the submit state and shows the exception
                        // message, or a fixed text when it has none.
                        setSubmitting(false)
                        Toast.makeText(requireContext(), e.message ?: "Cancel failed", Toast.LENGTH_LONG).show()
                    }
                }
            }
            .setNegativeButton(R.string.label_cancel, null)
            .show()
    }

    internal fun setSubmitting(submitting: Boolean) {
        // Reads binding, so it must only run while the view exists.
        binding.progress.visibility = if (submitting) View.VISIBLE else View.GONE
        binding.btnConfirm.isEnabled = !submitting
        binding.btnConfirm.text = getString(if (submitting) R.string.label_confirm_label else R.string.label_confirm_order)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets a late order reply see that the sheet is gone and skip its
        // update.
        _binding = null
    }
}
