/*
 * Presents a confirm/cancel bottom sheet and reports the choice to listeners on the parent
 * fragment manager. newInstance packs the request key, texts and danger flag into the arguments,
 * onCreate copies them into fields, and onViewCreated fills the views and wires the two buttons.
 * Each button posts a bundle with RES_CONFIRMED set to true or false under the request key and
 * then dismisses the sheet, while closing it any other way posts nothing.
 */
package ai.fenlalia.pulse.ui.common

import ai.fenlalia.pulse.databinding.BottomSheetConfirmBinding
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * 通用“确认操作”底部弹窗。
 * - 可选：通过 [newInstance] 里的 danger 参数把确认按钮标为危险操作（红色）
 */
class ConfirmActionBottomSheet : BottomSheetDialogFragment() {

    private var _binding: BottomSheetConfirmBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private lateinit var requestKey: String
    private var titleText: String? = null
    private var messageText: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var danger: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { b ->
            requestKey = b.getString(ARG_REQ_KEY) ?: REQ_KEY_DEFAULT
            titleText = b.getString(ARG_TITLE)
            messageText = b.getString(ARG_MESSAGE)
            positiveText = b.getString(ARG_POSITIVE)
            negativeText = b.getString(ARG_NEGATIVE)
            danger = b.getBoolean(ARG_DANGER, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = BottomSheetConfirmBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // A null or empty title, like any null text below, is shown as empty.
        if (titleText.isNullOrEmpty()) binding.tvTitle.text = ""
        else binding.tvTitle.text = titleText

        binding.tvMessage.text = messageText.orEmpty()
        binding.btnConfirm.text = positiveText.orEmpty()
        binding.btnCancel.text = negativeText.orEmpty()

        // 危险态颜色（使用默认 error 颜色）
        if (danger) {
            // R here is the Material library's resource class, so this is that library's default
            // error color, used as the confirm button's background tint with white text.
            val errColor = ContextCompat.getColor(
                requireContext(),
                R.color.design_default_color_error
            )
            binding.btnConfirm.backgroundTintList = ColorStateList.valueOf(errColor)
            binding.btnConfirm.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    android.R.color.white
                )
            )
        }

        binding.btnCancel.setOnClickListener {
            // The result goes to parentFragmentManager, so the caller must register its listener
            // on that same manager with the same request key.
            parentFragmentManager.setFragmentResult(
                requestKey,
                bundleOf(RES_CONFIRMED to false)
            )
            dismiss()
        }
        binding.btnConfirm.setOnClickListener {
            parentFragmentManager.setFragmentResult(
                requestKey,
                bundleOf(RES_CONFIRMED to true)
            )
            dismiss()
        }
    }

    override fun onDestroyView() {
        // Dropping the binding here keeps the sheet from holding destroyed views while the
        // fragment itself may live on.
        _binding = null
        super.onDestroyView()
    }

    companion object {
        const val TAG = "ConfirmActionBottomSheet"

        // 结果 bundle key
        const val RES_CONFIRMED = "confirmed"

        // 内部 args
        private const val ARG_REQ_KEY = "req_key"
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_POSITIVE = "positive"
        private const val ARG_NEGATIVE = "negative"
        private const val ARG_DANGER = "danger"

        private const val REQ_KEY_DEFAULT = "confirm_sheet"

        /**
         * Values travel in the arguments bundle rather than in fields, so the fragment framework
         * restores them when it recreates the sheet, and onCreate reads them again.
         */
        fun newInstance(
            requestKey: String,
            title: String,
            message: String,
            positive: String,
            negative: String,
            danger: Boolean = false
        ): ConfirmActionBottomSheet = ConfirmActionBottomSheet().apply {
            arguments = bundleOf(
                ARG_REQ_KEY to requestKey,
                ARG_TITLE to title,
                ARG_MESSAGE to message,
                ARG_POSITIVE to positive,
                ARG_NEGATIVE to negative,
                ARG_DANGER to danger
            )
        }
    }
}
