/*
 * Shows a paged, filterable list of task templates and opens the task creation screen preset from
 * one of them. loadPage fetches from PulseTaskManager.queryTaskTemplates by page number, sector
 * and a sort pair from SORTS. It appends later pages and replaces the list on page 0, and a scroll
 * listener near the end asks for the next page. Sector and sort choices come back from
 * SingleChoiceBottomSheet as fragment results and reload from page 0, while the risk choice only
 * refilters the rows already in items. items and the paging state live on the fragment, so a
 * recreated view shows them again without a reload.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.FragmentTemplateLibraryBinding
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.manager.PulseTaskManager
import ai.fenlalia.pulse.manager.SectorManager
import ai.fenlalia.pulse.model.SectorDef
import ai.fenlalia.pulse.ui.common.PulseBaseFragment
import ai.fenlalia.pulse.ui.common.SingleChoiceBottomSheet
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch

/**
 * Tab 0 of the auto-trading screen: the backend's task templates, 20 a page, filtered by sector
 * and sorted by the server; the risk filter works on the loaded rows.
 */
class TemplateLibraryFragment : PulseBaseFragment(), RefreshableTab {

    companion object {
        private const val REQ_KEY_SECTOR = "req_template_sector"
        private const val REQ_KEY_RISK = "req_template_risk"
        private const val REQ_KEY_SORT = "req_template_sort"
        private const val PAGE_SIZE = 20

        // Template fields the server sorts by, with their order; index 0 keeps the server's order.
        private val SORTS = listOf(null to null, "profit_total_pct" to "desc", "winrate" to "desc",
            "sharpe" to "desc", "max_drawdown" to "asc", "gmt_modify" to "desc")

        fun newInstance(): Fragment = TemplateLibraryFragment()
    }

    private var _binding: FragmentTemplateLibraryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; code that may run after the view is gone
     * reads _binding instead.
     */
    private val binding get() = _binding!!

    private lateinit var adapter: TemplateAdapter
    private val items = mutableListOf<TaskTemplateItem>()
    /**
     * Number of the last page appended to items; the scroll listener asks for page + 1.
     */
    private var page = 0
    private var loading = false
    // Only the newest request's answer is shown, when filters change while one is on its way.
    private var loadGeneration = 0
    private var allLoaded = false

    private var sectors: List<SectorDef> = emptyList()
    private var sector: SectorDef? = null
    /**
     * Index into template_risk_options: 0 means all, and 1 to 3 pick a drawdown band in showItems.
     */
    private var risk = 0
    /**
     * Index into both template_sort_options and SORTS, so the two lists must keep the same order.
     */
    private var sort = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTemplateLibraryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = TemplateAdapter(
            onClick = {},
            onCreateBacktest = { openCreate(it, "BACKTEST") },
            onCreateAutoTask = { openCreate(it, "DAILY_RUN") }
        )
        binding.templateList.layoutManager = LinearLayoutManager(requireContext())
        binding.templateList.adapter = adapter
        binding.templateList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                if (dy <= 0) return
                val last = (rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Loads the next page once the last visible row is within two of the end. For
                // example, with 40 rows shown after pages 0 and 1, seeing position 38 asks for
                // page 2. The loading and allLoaded checks stop repeated or pointless requests
                // while scrolling.
                if (!loading && !allLoaded && last >= adapter.itemCount - 2) loadPage(page + 1)
            }
        })
        binding.swipeRefresh.setOnRefreshListener { loadPage(0) }
        setupFilters()
        renderFilters()

        viewLifecycleOwner.lifecycleScope.launch {
            adapter.updateAnonymousMode(LocalUserManager.isCurrentSessionAnonymous(requireContext()))
        }
        // A view recreated while the fragment lives keeps items, so only the first view fetches
        // and later ones redraw what is held.
        if (items.isEmpty()) loadPage(0) else showItems()
    }

    override fun onDestroyView() {
        _binding?.templateList?.adapter = null
        _binding = null
        super.onDestroyView()
    }

    override fun onTabRefresh() = loadPage(0)

    private fun setupFilters() {
        sectors = SectorManager.loadAllSectors(requireContext())
        binding.btnFilterSector.setOnClickListener {
            val options = listOf(getString(R.string.filter_all)) + sectors.map { it.label }
            // The options list starts with All, so the checked position is the sector's index plus
            // one. With no sector selected, indexOf returns -1 and the sheet checks position 0.
            pick(REQ_KEY_SECTOR, R.string.label_sector, options, sectors.indexOf(sector) + 1)
        }
        binding.btnFilterRisk.setOnClickListener {
            pick(REQ_KEY_RISK, R.string.label_risk, resources.getStringArray(R.array.template_risk_options).toList(), risk)
        }
        binding.btnFilterSort.setOnClickListener {
            pick(REQ_KEY_SORT, R.string.label_sort, resources.getStringArray(R.array.template_sort_options).toList(), sort)
        }
        // Results arrive on childFragmentManager because pick shows the sheets there. Index 0 maps
        // to position -1, which getOrNull turns into null, meaning all sectors.
        childFragmentManager.setFragmentResultListener(REQ_KEY_SECTOR, viewLifecycleOwner) { _, b ->
            sector = sectors.getOrNull(b.getInt(SingleChoiceBottomSheet.RES_INDEX) - 1)
            renderFilters()
            loadPage(0)
        }
        childFragmentManager.setFragmentResultListener(REQ_KEY_RISK, viewLifecycleOwner) { _, b ->
            risk = b.getInt(SingleChoiceBottomSheet.RES_INDEX)
            renderFilters()
            showItems()
        }
        childFragmentManager.setFragmentResultListener(REQ_KEY_SORT, viewLifecycleOwner) { _, b ->
            sort = b.getInt(SingleChoiceBottomSheet.RES_INDEX)
            renderFilters()
            loadPage(0)
        }
    }

    private fun pick(reqKey: String, title: Int, options: List<String>, checked: Int) {
        SingleChoiceBottomSheet.newInstance(reqKey, getString(title), ArrayList(options), checked)
            .show(childFragmentManager, SingleChoiceBottomSheet.TAG)
    }

    private fun renderFilters() {
        val b = _binding ?: return
        b.btnFilterSector.text = sector?.label ?: getString(R.string.label_sector)
        // Index 0 shows the plain label, and any other index shows that entry of the array, so the
        // array needs an entry at every index the sheet can return.
        b.btnFilterRisk.text = if (risk == 0) getString(R.string.label_risk) else resources.getStringArray(R.array.template_risk_options)[risk]
        b.btnFilterSort.text = if (sort == 0) getString(R.string.label_sort) else resources.getStringArray(R.array.template_sort_options)[sort]
    }

    /** Page 0 replaces the list; a failed load keeps it as it was. */
    private fun loadPage(p: Int) {
        // A page 0 request is never skipped: it increments loadGeneration, so a page still in
        // flight is ignored when it returns.
        if (loading && p > 0) return
        loading = true
        val generation = ++loadGeneration
        // Read before the coroutine starts, so the request uses the filters chosen at the moment
        // of the call.
        val (sortKey, order) = SORTS[sort]
        val sectorKey = sector?.sector
        viewLifecycleOwner.lifecycleScope.launch {
            val list = runCatching {
                PulseTaskManager.queryTaskTemplates(requireContext(), p, sectorKey, sortKey, order)
            }.getOrNull()
            // A superseded request returns without touching loading, so loading stays set until
            // the newer request finishes.
            if (generation != loadGeneration) return@launch
            loading = false
            _binding?.swipeRefresh?.isRefreshing = false
            if (list == null) return@launch
            if (p == 0) items.clear()
            items.addAll(list)
            page = p
            // A full page of 20 leaves more to load, while a page of 13 rows marks the end and
            // stops the scroll listener.
            allLoaded = list.size < PAGE_SIZE
            showItems()
        }
    }

    /**
     * Risk follows the rows' colours: low under 12 % drawdown, medium under 20 %, high from 20 %.
     * Rows without a drawdown show only under "all".
     */
    private fun showItems() {
        // Example: a row with a 15 % drawdown shows under medium (risk 2) and under all, but not
        // under low or high.
        adapter.submitList(items.filter { item ->
            val dd = TemplateAdapter.resolveDrawdownPct(item.maxDrawdown, item.maxDrawdownPct)
            when (risk) {
                1 -> dd != null && dd < 12.0
                2 -> dd != null && dd >= 12.0 && dd < 20.0
                3 -> dd != null && dd >= 20.0
                else -> true
            }
        })
    }

    private fun openCreate(item: TaskTemplateItem, taskType: String) {
        val args = bundleOf(
            CreateAutoTradeTaskFragment.ARG_PRESET_SYMBOL to item.symbol,
            CreateAutoTradeTaskFragment.ARG_PRESET_ALGO_KEY to item.strategy,
            CreateAutoTradeTaskFragment.ARG_PRESET_TASK_TYPE to taskType,
            CreateAutoTradeTaskFragment.ARG_PRESET_PARAMS_JSON to item.paramsJsonRaw,
            // As the task detail's Apply: 30 days for a backtest, 1 for a daily run.
            CreateAutoTradeTaskFragment.ARG_PRESET_DURATION_DAYS to if (taskType == "BACKTEST") 30 else 1
        )
        findNavController().navigate(R.id.action_autoTrading_to_createTask, args)
    }
}
