/*
 * Builds its layout in code from the arguments set by newInstance: a padded vertical LinearLayout
 * holding the title and one full-width button per item. A tap reports the button's position and
 * closes the sheet, so each showing reports at most one choice. Closing the sheet any other way
 * sends no result.
 */
package ai.fenlalia.pulse.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

/**
 * A bottom sheet with a title and one button per action. The tapped action's position comes back
 * to the caller on parentFragmentManager under the request key, as Int [RES_INDEX].
 */
class SimpleActionBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val reqKey = args.getString(ARG_REQ_KEY).orEmpty()
        // 24 dp converted to pixels with the screen density; at density 2.0 the padding is 48 px.
        val pad = (24 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        root.addView(TextView(requireContext()).apply {
            text = args.getString(ARG_TITLE).orEmpty()
            textSize = 18f
        })
        args.getStringArrayList(ARG_ITEMS).orEmpty().forEachIndexed { index, item ->
            root.addView(MaterialButton(requireContext()).apply {
                text = item
                setOnClickListener {
                    // index is the item's position in ARG_ITEMS, so with items [Edit, Delete] a
                    // tap on Delete delivers 1.
                    parentFragmentManager.setFragmentResult(reqKey, bundleOf(RES_INDEX to index))
                    dismiss()
                }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return root
    }

    companion object {
        const val RES_INDEX = "index"

        private const val ARG_REQ_KEY = "req_key"
        private const val ARG_TITLE = "title"
        private const val ARG_ITEMS = "items"

        /**
         * The items are copied into an ArrayList because a Bundle stores string lists only in that
         * form.
         */
        fun newInstance(reqKey: String, title: String, items: List<String>): SimpleActionBottomSheet =
            SimpleActionBottomSheet().apply {
                arguments = bundleOf(
                    ARG_REQ_KEY to reqKey,
                    ARG_TITLE to title,
                    ARG_ITEMS to ArrayList(items)
                )
            }
    }
}
