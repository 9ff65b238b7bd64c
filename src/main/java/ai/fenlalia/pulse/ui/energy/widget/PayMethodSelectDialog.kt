/*
 * Shows a dialog with three payment buttons and a close button; a pick passes the matching
 * PaymentMethod to the callback and then dismisses. The callback is held in a field that the
 * companion show sets before display, and the view binding lives from onCreateDialog until
 * onDestroyView.
 */
package ai.fenlalia.pulse.ui.energy.widget

import ai.fenlalia.pulse.databinding.DialogPayMethodSelectBinding
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * 充值方式选择弹窗
 * - 选项：PayPal / Alipay / Stripe
 * - 选中后回调 onSelected；点击“取消/关闭”直接退出
 */
class PayMethodSelectDialog : DialogFragment() {

    enum class PaymentMethod { PayPal, AliPay, Stripe }

    private var _binding: DialogPayMethodSelectBinding? = null
    /**
     * Throws if read before onCreateDialog inflates the binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!

    private var onSelected: ((PaymentMethod) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogPayMethodSelectBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(requireContext())
            .setView(binding.root)
            .create()

        binding.btnPayPal.setOnClickListener {
            onSelected?.invoke(PaymentMethod.PayPal)
            // The callback runs before dismissing; if none was set, the dialog still closes.
            dismiss()
        }
        binding.btnAlipay.setOnClickListener {
            onSelected?.invoke(PaymentMethod.AliPay)
            dismiss()
        }
        binding.btnStripe.setOnClickListener {
            onSelected?.invoke(PaymentMethod.Stripe)
            dismiss()
        }
        binding.btnClose.setOnClickListener {
            // Closing reports no selection to the callback.
            dismiss()
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        /**
         * Assigns the callback before showing, so any button tap finds it set; the fragment is
         * added under the tag "PayMethodSelectDialog".
         */
        fun show(fm: FragmentManager, onSelected: (PaymentMethod) -> Unit) {
            PayMethodSelectDialog().apply {
                this.onSelected = onSelected
            }.show(fm, "PayMethodSelectDialog")
        }
    }
}
