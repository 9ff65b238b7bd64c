/*
 * Shows a titled list of options in a bottom sheet and reports the tapped row's index and text
 * under the caller's request key. Arguments are written once by newInstance, copied into fields in
 * onCreate, and then used by onViewCreated to build the list. When a non-empty description list is
 * supplied, each row uses a layout with a second text line; otherwise the platform single-choice
 * row is used. Tapping a row posts the result and closes the sheet, while Cancel closes it without
 * posting anything.
 */
package ai.fenlalia.pulse.ui.common

import ai.fenlalia.pulse.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textview.MaterialTextView

/**
 * Reusable single-choice picker shown as a bottom sheet. The picked index and
 * text are reported back to the caller via the Fragment Result API.
 *
 *  Layout: see bottom_sheet_single_choice.xml.
 *
 *  Convention with callers:
 *    SingleChoiceBottomSheet.newInstance(
 *        requestKey   = "REQ_XXX",
 *        title        = "…",
 *        options      = arrayListOf("…", "…"),
 *        checkedIndex = currentIndex
 *    ).show(parentFragmentManager, SingleChoiceBottomSheet.TAG)
 *
 *    parentFragmentManager.setFragmentResultListener(REQ_XXX, viewLifecycleOwner) { _, b ->
 *        val index = b.getInt(SingleChoiceBottomSheet.RES_INDEX)
 *        val text  = b.getString(SingleChoiceBottomSheet.RES_TEXT)
 *    }
 */
class SingleChoiceBottomSheet : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "SingleChoiceBottomSheet"
        const val RES_INDEX  = "index"
        const val RES_TEXT   = "text"
        private const val ARG_TITLE = "title"
        private const val ARG_OPTIONS = "options"
        private const val ARG_CHECKED = "checked"
        private const val ARG_REQ_KEY = "req_key"
        private const val ARG_DESCRIPTIONS = "descriptions"

        /**
         * Stores no description list, so onViewCreated takes the plain single-row branch; the
         * request key becomes the result key that the caller's listener must use.
         */
        fun newInstance(
            requestKey: String,
            title: String,
            options: ArrayList<String>,
            checkedIndex: Int = 0,
        ): SingleChoiceBottomSheet {
            return SingleChoiceBottomSheet().apply {
                arguments = bundleOf(
                    ARG_TITLE         to title,
                    ARG_OPTIONS       to options,
                    ARG_CHECKED       to checkedIndex,
                    ARG_REQ_KEY       to requestKey
                )
            }
        }

        /**
         * Same as the shorter variant but also stores descriptions; a null or empty list gives the
         * same plain rows as the shorter variant, and entries are matched to options by position.
         */
        fun newInstance(
            requestKey: String,
            title: String,
            options: ArrayList<String>,
            checkedIndex: Int = 0,
            descriptions: ArrayList<String>? = null,
        ): SingleChoiceBottomSheet {
            return SingleChoiceBottomSheet().apply {
                arguments = bundleOf(
                    ARG_TITLE         to title,
                    ARG_OPTIONS       to options,
                    ARG_CHECKED       to checkedIndex,
                    ARG_REQ_KEY       to requestKey,
                    ARG_DESCRIPTIONS  to descriptions
                )
            }
        }
    }

    /**
     * Filled only in onCreate, so onViewCreated relies on onCreate having run with arguments
     * present.
     */
    private lateinit var requestKey: String
    private lateinit var options: ArrayList<String>
    /**
     * Holds the row drawn as checked; both adapters compare each position against it on every
     * getView.
     */
    internal var checkedIndex: Int = 0
    private var titleText: String = ""
    private var descriptions: ArrayList<String>? = null

    /**
     * Missing keys fall back to an empty key, an empty option list, index 0 and an empty title
     * rather than failing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            requestKey = it.getString(ARG_REQ_KEY) ?: ""
            options = it.getStringArrayList(ARG_OPTIONS) ?: arrayListOf()
            checkedIndex = it.getInt(ARG_CHECKED, 0)
            titleText = it.getString(ARG_TITLE) ?: ""
            descriptions = it.getStringArrayList(ARG_DESCRIPTIONS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.bottom_sheet_single_choice, container, false)

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        val tvTitle = v.findViewById<MaterialTextView>(R.id.tvTitle)
        val list = v.findViewById<ListView>(R.id.listOptions)
        val btnCancel = v.findViewById<View>(R.id.btnCancel)

        tvTitle.text = titleText
        // Copied to a local so the adapter closure sees a fixed non-null list after the
        // null-or-empty check.
        val localDescriptions = descriptions
        if (!localDescriptions.isNullOrEmpty()) {
            list.adapter = object : ArrayAdapter<String>(
                requireContext(),
                R.layout.item_single_choice_with_desc,
                options,
            ) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    // Rows are recycled, so every field below is reset on each call and no state
                    // is left over from another position.
                    val row = convertView ?: LayoutInflater.from(context)
                        .inflate(R.layout.item_single_choice_with_desc, parent, false)
                    val tvName = row.findViewById<CheckedTextView>(android.R.id.text1)
                    val tvDesc = row.findViewById<TextView>(R.id.tvDesc)
                    tvName.text = getItem(position)
                    tvName.isChecked = position == checkedIndex
                    // A description list shorter than the options yields null here, e.g. three
                    // options with two descriptions leaves the third row without a description.
                    val desc = localDescriptions.getOrNull(position).orEmpty()
                    // The description line is hidden for blank text and shown otherwise, so a
                    // recycled row never keeps the previous row's description or visibility.
                    if (desc.isBlank()) {
                        tvDesc.visibility = View.GONE
                    } else {
                        tvDesc.visibility = View.VISIBLE
                        tvDesc.text = desc
                    }
                    return row
                }
            }
        } else {
            list.adapter = object : ArrayAdapter<String>(
                requireContext(),
                android.R.layout.simple_list_item_single_choice,
                options,
            ) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = super.getView(position, convertView, parent) as CheckedTextView
                    // The check mark comes from checkedIndex rather than the recycled view's
                    // state, so only that position shows checked.
                    view.isChecked = position == checkedIndex
                    return view
                }
            }
        }
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        val total = options.size
        // An index outside the list, such as -1 or 5 with three options, leaves nothing
        // preselected instead of failing.
        if (checkedIndex in 0 until total) {
            list.setItemChecked(checkedIndex, true)
        }

        // Reports the position tapped, which may match the preselected row; getOrNull keeps a
        // stale position from throwing and sends empty text instead.
        list.setOnItemClickListener { _, _, position, _ ->
            val picked = options.getOrNull(position).orEmpty()
            setFragmentResult(requestKey, bundleOf(RES_INDEX to position, RES_TEXT to picked))
            dismiss()
        }

        // Closes without posting a result, so the caller's listener is not called on cancel.
        btnCancel.setOnClickListener { dismiss() }
    }
}
