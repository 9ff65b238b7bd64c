/*
 * Lets the user pick an account or ask to add, remove or cancel, reporting the choice to the
 * parent fragment manager under one request key. Rows show titles, while numbers is a parallel
 * list whose entry at the same position is what a row tap reports. A row tap sends a bundle
 * holding only RES_SELECTED_NO, and each button sends one holding only RES_ACTION, so the listener
 * has to check which key is present. Every reported action also closes the sheet.
 */
package ai.fenlalia.pulse.ui.common

import ai.fenlalia.pulse.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

class SwitchAccountBottomSheet : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "SwitchAccountBottomSheet"
        const val RES_SELECTED_NO = "selected_account_no"
        const val RES_ACTION = "action" // "cancel" | "add" | "remove"
        private const val ARG_REQ_KEY = "request_key"
        private const val ARG_TITLES = "titles"
        private const val ARG_NUMBERS = "numbers"
        private const val ARG_CAN_REMOVE = "can_remove"
        private const val ARG_TITLE = "sheet_title"

        fun newInstance(
            requestKey: String,
            titles: ArrayList<String>,
            numbers: ArrayList<String>,
            canRemove: Boolean,
            sheetTitle: String,
        ): SwitchAccountBottomSheet {
            return SwitchAccountBottomSheet().apply {
                arguments = Bundle().apply {
                    putString(ARG_REQ_KEY, requestKey)
                    putStringArrayList(ARG_TITLES, titles)
                    putStringArrayList(ARG_NUMBERS, numbers)
                    putBoolean(ARG_CAN_REMOVE, canRemove)
                    putString(ARG_TITLE, sheetTitle)
                }
            }
        }
    }

    /**
     * The lazy properties read arguments on first use, which happens in onViewCreated after
     * newInstance has set them; requireArguments throws if none were set.
     */
    private val reqKey by lazy { requireArguments().getString(ARG_REQ_KEY).orEmpty() }
    private val titles by lazy { requireArguments().getStringArrayList(ARG_TITLES) ?: arrayListOf() }
    private val numbers by lazy { requireArguments().getStringArrayList(ARG_NUMBERS) ?: arrayListOf() }
    private val canRemove by lazy { requireArguments().getBoolean(ARG_CAN_REMOVE, false) }
    private val sheetTitle by lazy { requireArguments().getString(ARG_TITLE).orEmpty() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_switch_account, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // Nullable lookups let a layout without a given view skip that part instead of failing.
        v.findViewById<MaterialTextView?>(R.id.tvTitle)?.text = sheetTitle

        val list = v.findViewById<ListView>(R.id.listAccounts)
        list.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_list_item_1,
            titles
        )
        // Taps beyond the end of numbers do nothing and keep the sheet open, e.g. with three
        // titles and two numbers the third row is inert.
        list.setOnItemClickListener { _, _, position, _ ->
            if (position in numbers.indices) {
                parentFragmentManager.setFragmentResult(
                    reqKey,
                    Bundle().apply { putString(RES_SELECTED_NO, numbers[position]) }
                )
                // Closes even if the host has already saved its state, where a plain dismiss could
                // throw.
                dismissAllowingStateLoss()
            }
        }

        v.findViewById<MaterialButton?>(R.id.btnAdd)?.setOnClickListener {
            parentFragmentManager.setFragmentResult(
                reqKey,
                Bundle().apply { putString(RES_ACTION, "add") }
            )
            dismissAllowingStateLoss()
        }

        v.findViewById<MaterialButton?>(R.id.btnRemove)?.apply {
            // Hidden when removal is not allowed, so a "remove" action can only be sent when
            // canRemove is true.
            visibility = if (canRemove) View.VISIBLE else View.GONE
            setOnClickListener {
                parentFragmentManager.setFragmentResult(
                    reqKey,
                    Bundle().apply { putString(RES_ACTION, "remove") }
                )
                dismissAllowingStateLoss()
            }
        }

        // Cancel posts an explicit "cancel" action, so the listener hears about this close as well
        // as about picks.
        v.findViewById<MaterialButton?>(R.id.btnCancel)?.setOnClickListener {
            parentFragmentManager.setFragmentResult(
                reqKey,
                Bundle().apply { putString(RES_ACTION, "cancel") }
            )
            dismissAllowingStateLoss()
        }
    }
}
