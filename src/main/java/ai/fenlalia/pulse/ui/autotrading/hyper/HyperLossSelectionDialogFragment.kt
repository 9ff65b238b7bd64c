/*
 * Full-screen dialog where the user picks one loss definition from a searchable list, and the
 * chosen key is sent back through the fragment result API. newInstance stores an optional default
 * key in the arguments. onViewCreated builds the adapter over HyperLossDefs.ALL, connects the
 * search field to its filter and scrolls to the default entry. A tap publishes the key and
 * dismisses the dialog.
 */
package ai.fenlalia.pulse.ui.autotrading.hyper

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.DialogHyperlossSelectionBinding
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager

class HyperLossSelectionDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "HyperLossSelectionDialog"
        /**
         * Callers listen under this request key and read the chosen key from the bundle under
         * RES_HYPERLOSS_KEY.
         */
        const val REQ_KEY_SELECT_HYPERLOSS = "req_select_hyperloss"
        const val RES_HYPERLOSS_KEY = "res_hyperloss_key"
        private const val ARG_DEFAULT_KEY = "default_key"

        fun newInstance(defaultKey: String?): HyperLossSelectionDialogFragment {
            val f = HyperLossSelectionDialogFragment()
            // A null default is stored as is, so getString returns null and no scroll happens.
            f.arguments = bundleOf(ARG_DEFAULT_KEY to defaultKey)
            return f
        }
    }

    private var _b: DialogHyperlossSelectionBinding? = null
    /**
     * This is valid only between onCreateView and onDestroyView; once _b is cleared, access
     * throws.
     */
    private val b get() = _b!!
    private lateinit var adapter: HyperLossAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set before the dialog is created, which is why it is done in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.Theme_Pulse_FullscreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _b = DialogHyperlossSelectionBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        b.topAppBar.setNavigationOnClickListener { dismiss() }
        b.topAppBar.title = getString(R.string.title_select_hyperopt_loss)

        adapter = HyperLossAdapter(
            requireContext(),
            HyperLossDefs.ALL
        ) { def ->
            setFragmentResult(REQ_KEY_SELECT_HYPERLOSS, bundleOf(RES_HYPERLOSS_KEY to def.key))
            dismiss()
        }
        b.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        b.recyclerView.adapter = adapter

        b.etSearch.hint = getString(R.string.hint_search_loss)
        b.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The filter runs on every edit, and a null Editable counts as an empty query.
                adapter.filter(s?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // The index comes from HyperLossDefs.ALL. It matches the adapter position only while no
        // search filter is active, so a restored search text skips the scroll.
        arguments?.getString(ARG_DEFAULT_KEY)?.let { key ->
            val idx = HyperLossDefs.indexOfKey(key)
            if (idx >= 0) {
                // The scroll is deferred through post, and the callback reads _b again because the
                // view may already be destroyed, in which case it does nothing; the default
                // "CalmarHyperOptLoss" scrolls to 3.
                b.recyclerView.post {
                    _b?.takeIf { it.etSearch.text.isNullOrEmpty() }?.recyclerView?.scrollToPosition(idx)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the view hierarchy go, because the fragment can outlive its
        // view.
        _b = null
    }
}
