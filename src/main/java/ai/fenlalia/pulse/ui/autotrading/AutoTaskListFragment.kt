/*
 * Shows a paged, pull-to-refresh list of auto-trading tasks for the current account, filtered by a
 * running/finished toggle. The toggle, account changes from the shared home view model, swipe
 * refresh and tab refresh all go through resetAndReload, which clears the state and requests page
 * 0. Scrolling near the end requests the next page through loadPage. loadPage picks the
 * PulseTaskManager query by currentStatus, appends the records to currentItems and hands the list
 * to the adapter. A generation counter ties each coroutine to the reset that started it, so only
 * the newest load may change the list, the page or the spinner.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.FragmentAutoTaskListBinding
import ai.fenlalia.pulse.manager.PulseTaskManager
import ai.fenlalia.pulse.ui.common.PulseBaseFragment
import ai.fenlalia.pulse.ui.home.HomeViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch

class AutoTaskListFragment : PulseBaseFragment(), RefreshableTab {

    private var _binding: FragmentAutoTaskListBinding? = null
    /**
     * Throws between onDestroyView and the next onCreateView, which is why callers that may run
     * then check _binding first.
     */
    private val binding get() = _binding!!
    private val homeVM: HomeViewModel by activityViewModels()

    /**
     * Index of the last page shown; loadMore asks for currentPage + 1.
     */
    private var currentPage = 0
    private var isLoading = false
    /**
     * Set when a page returns no records; stops scroll paging until the next reset.
     */
    private var allDataLoaded = false
    /** Counts resets, so a load started before the latest one knows it is stale. */
    private var loadGeneration = 0

    /**
     * Lets the observer skip re-emissions of the same account, such as the value delivered again
     * to a new view.
     */
    private var lastAccountNumber: String? = null

    enum class TaskStatus { RUNNING, FINISHED, DELETED }
    private var currentStatus = TaskStatus.RUNNING
    /**
     * Records from every page loaded since the last reset; page 0 replaces them and later pages
     * append.
     */
    private var currentItems: List<AutoTradingTask> = emptyList()

    private lateinit var taskAdapter: AutoTaskAdapter

    companion object {
        fun newInstance() = AutoTaskListFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAutoTaskListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSwipeRefresh()
        initList()
        initFilterToggle()
        observeAccountSwitch()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The toggle's checked button comes back only now, so the first load follows the
        // restored choice.
        bootstrapFirstLoad()
    }

    override fun onDestroyView() {
        // Detaches the adapter before the binding is dropped; initList builds a fresh adapter for
        // the next view.
        _binding?.autoTaskList?.adapter = null
        _binding = null
        super.onDestroyView()
    }

    override fun onTabRefresh() = resetAndReload()

    private fun initSwipeRefresh() {
        if (_binding == null || !isAdded) return
        binding.swipeRefresh.setOnRefreshListener { resetAndReload() }
    }

    private fun initList() {
        // 1) 创建 Adapter
        taskAdapter = AutoTaskAdapter { task ->
            // 2) 点击进入详情页
            val args = Bundle().apply { putParcelable("task", task) }
            findNavController().navigate(
                R.id.action_autoTrading_to_taskDetail, args
            )
        }

        // 3) 配置 RecyclerView
        binding.autoTaskList.apply {
            adapter = taskAdapter
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(
                DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
                    .apply { ContextCompat.getDrawable(requireContext(), R.drawable.divider)?.let { setDrawable(it) } }
            )
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                    // Only downward scrolls can reach the end, so upward scrolls and layout passes
                    // with dy 0 are skipped.
                    if (dy <= 0) return
                    val lm = (rv.layoutManager as? LinearLayoutManager) ?: return
                    val last = lm.findLastVisibleItemPosition()
                    // Example: with 20 items and position 18 as the last visible one, 18 >= 20 -
                    // 2, so the next page is requested.
                    val total = taskAdapter.itemCount
                    // 剩余两项即预加载
                    if (!isLoading && !allDataLoaded && last >= total - 2) loadMore()
                }
            })
        }
    }

    private fun initFilterToggle() {
        if (_binding == null || !isAdded) return
        // The group reports both the button that was unchecked and the one that was checked;
        // acting only on the checked one makes a filter switch reload once.
        binding.filterToggle.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            // Any other id falls back to RUNNING.
            currentStatus = when (checkedId) {
                R.id.btnRunning -> TaskStatus.RUNNING
                R.id.btnFinished -> TaskStatus.FINISHED
                else -> TaskStatus.RUNNING
            }
            resetAndReload()
        }
    }

    private fun observeAccountSwitch() {
        homeVM.account.observe(viewLifecycleOwner) { acc ->
            val num = acc?.accountNumber ?: return@observe
            // Only a different account number reloads; a null account or account number is
            // ignored.
            if (num != lastAccountNumber) {
                lastAccountNumber = num
                resetAndReload()
            }
        }
    }

    private fun bootstrapFirstLoad() {
        if (_binding == null || !isAdded) return
        // With no button checked, checking btnRunning lets the toggle listener set currentStatus
        // and reload, so the first load happens once either way.
        if (binding.filterToggle.checkedButtonId == View.NO_ID) {
            // 触发 OnCheckedChanged -> resetAndReload
            binding.filterToggle.check(R.id.btnRunning)
        } else {
            resetAndReload()
        }
    }

    private fun resetAndReload() {
        // A load still in flight is for the old filter, account or page: its result is dropped
        // and this load starts at once.
        loadGeneration++
        isLoading = false
        currentPage = 0
        allDataLoaded = false
        currentItems = emptyList()
        if (_binding != null && isAdded && !binding.swipeRefresh.isRefreshing) {
            binding.swipeRefresh.isRefreshing = true
        }
        // Empties the adapter at once, so the old filter's or account's rows are not shown while
        // page 0 loads.
        submitItems(emptyList())
        loadPage(0)
    }

    private fun loadMore() = loadPage(currentPage + 1)

    private fun loadPage(page: Int) {
        // At most one request runs at a time; paging calls made while one is in flight are dropped
        // (resetAndReload starts its own).
        if (isLoading) return
        isLoading = true
        if (_binding != null && isAdded && !binding.swipeRefresh.isRefreshing) {
            binding.swipeRefresh.isRefreshing = true
        }
        // Captured before the request so that the result and the finally block can tell whether a
        // reset happened meanwhile.
        val generation = loadGeneration
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val ctx = context ?: return@launch
                val resp = when (currentStatus) {
                    TaskStatus.RUNNING -> PulseTaskManager.queryRunningTradingTasks(ctx, page)
                    TaskStatus.FINISHED -> PulseTaskManager.queryFinishedTradingTasks(ctx, page)
                    TaskStatus.DELETED -> PulseTaskManager.queryDeletedTradingTasks(ctx, page)
                }
                // A null response counts as an empty page, which also ends paging.
                val data = resp?.records ?: emptyList()
                // Checked after the request returns, since a reset may have happened while it was
                // suspended.
                if (generation != loadGeneration) return@launch
                // Example: page 0 returns 10 records, giving 10 items; page 1 returns 10 more,
                // giving 20.
                val merged = if (page == 0) data else currentItems + data
                currentItems = merged
                // view 可能已销毁/未附着，最后再保险 guard
                if (!isAdded || _binding == null) return@launch
                submitItems(merged)
                currentPage = page
                // The end of the data is only found by one extra request that returns nothing; for
                // example, page 2 coming back empty sets this flag and leaves the 20 items shown.
                allDataLoaded = data.isEmpty()
            } catch (_: Throwable) {
                // Failures leave the current list unchanged
            } finally {
                // The spinner is cleared on success, failure and early return alike, unless a newer
                // load has taken over.
                if (generation == loadGeneration) {
                    isLoading = false
                    if (_binding != null) binding.swipeRefresh.isRefreshing = false
                }
            }
        }
    }

    /**
     * Updates made after the view is gone are dropped; currentItems still holds the merged
     * records.
     */
    private fun submitItems(items: List<AutoTradingTask>) {
        if (_binding == null || !isAdded) return
        taskAdapter.submitList(items)
    }
}
