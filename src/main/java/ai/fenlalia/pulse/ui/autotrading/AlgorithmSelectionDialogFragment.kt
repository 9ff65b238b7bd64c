/*
 * Shows a full-screen dialog that lists trading algorithms, lets the user narrow the list by
 * typing, and sends the chosen algorithm key back to the caller as a fragment result. newInstance
 * stores the keys in the arguments. onViewCreated turns them into algorithm objects in `all`,
 * copies them into `filtered`, and sets up the adapter and the search field. Each edit to the
 * search text rebuilds `filtered` and hands the list to the adapter again. The info action opens
 * an intro screen and leaves the dialog open.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.DialogAlgorithmSelectionBinding
import ai.fenlalia.pulse.manager.PulseTaskManager
import ai.fenlalia.pulse.model.TradeAlgorithm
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
import java.util.Locale

class AlgorithmSelectionDialogFragment : DialogFragment() {

  private var _binding: DialogAlgorithmSelectionBinding? = null
  /**
   * Only valid between onCreateView and onDestroyView, because _binding is null outside that
   * window and the `!!` throws.
   */
  private val binding get() = _binding!!

  private lateinit var adapter: AlgorithmAdapter
  /**
   * `all` holds every resolved algorithm. `filtered` is the subset on screen, rebuilt by filter
   * from `all`.
   */
  private val all = mutableListOf<TradeAlgorithm>()
  private val filtered = mutableListOf<TradeAlgorithm>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NORMAL, R.style.Theme_Pulse_FullscreenDialog)
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    _binding = DialogAlgorithmSelectionBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Toolbar
    binding.topAppBar.setNavigationOnClickListener { dismiss() }
    binding.topAppBar.title = getString(R.string.title_select_strategy)

    // Resolve algorithms by keys from args
    val keys = arguments?.getStringArrayList(ARG_ALGO_KEYS).orEmpty()
    // If getAlgorithmWithName returns null for a key, that key is skipped. A key passed twice adds
    // two rows.
    keys.forEach { key ->
      PulseTaskManager.getAlgorithmWithName(requireContext(), key)?.let { all.add(it) }
    }
    filtered.addAll(all)

    // Setup RecyclerView
    adapter = AlgorithmAdapter(
      onClick = { algo ->
        // Return the selected algorithm key to the caller
        setFragmentResult(REQ_KEY_SELECT_ALGO, bundleOf(RES_ALGO_KEY to algo.algorithm))
        dismiss()
      },
      onInfo = { algo ->
        // Open the algorithm intro screen
        startActivity(AlgorithmIntroActivity.intent(requireContext(), algo.algorithm))
      }
    )
    binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
    binding.recyclerView.adapter = adapter
    // A fresh copy is submitted, so a later clear or addAll on `filtered` cannot change the list
    // the adapter already holds.
    adapter.submitList(filtered.toList())

    // Search / filter
    binding.etSearch.hint = getString(R.string.hint_search_strategy)
    binding.etSearch.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
      override fun afterTextChanged(s: Editable?) {
        filter(s?.toString().orEmpty())
      }
    })
  }

  /**
   * A blank query restores the full list. Otherwise the match is a case-insensitive substring test
   * on the resolved label. For example, " Grid " becomes "grid" and matches the label "Grid Bot".
   */
  private fun filter(query: String) {
    filtered.clear()
    if (query.isBlank()) {
      filtered.addAll(all)
    } else {
      val q = query.trim().lowercase(Locale.ROOT)
      // Match against localized label text when possible, fallback to provided name
      filtered.addAll(all.filter { algo ->
        val label = getStringResNameSafe(algo.algorithmLabel)
        label.lowercase(Locale.ROOT).contains(q)
      })
    }
    adapter.submitList(filtered.toList())
  }

  private fun getStringResNameSafe(nameOrText: String): String {
    // Resolve a string resource by name, else return the text as-is
    val resId = resources.getIdentifier(nameOrText, "string", requireContext().packageName)
    return if (resId != 0) getString(resId) else nameOrText
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Drops the reference to the destroyed view, since the fragment can outlive it.
    _binding = null
  }

  companion object {
    const val TAG = "AlgorithmSelectionDialog"

    // Args & Result keys
    const val ARG_ALGO_KEYS = "algo_keys"
    /**
     * Callers listen under this request key, and the result bundle carries the algorithm's
     * `algorithm` value under RES_ALGO_KEY.
     */
    const val REQ_KEY_SELECT_ALGO = "req_select_algo"
    const val RES_ALGO_KEY = "res_algo_key"

    fun newInstance(algorithmKeys: List<String>): AlgorithmSelectionDialogFragment {
      val f = AlgorithmSelectionDialogFragment()
      // The keys are wrapped in an ArrayList because the Bundle stores them as a string array
      // list, which onViewCreated reads back with getStringArrayList.
      f.arguments = bundleOf(ARG_ALGO_KEYS to ArrayList(algorithmKeys))
      return f
    }
  }
}
