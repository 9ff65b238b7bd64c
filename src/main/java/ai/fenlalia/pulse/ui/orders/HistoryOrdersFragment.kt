/*
 * Shows the current account's historical orders in a swipe-to-refresh list, filtered by preset
 * date ranges on a toggle group or by a custom range chosen in a date-range picker. Toggle checks,
 * swipe refresh, account-number changes and the first view creation all go through loadWithFilter.
 * That method clears the list, then starts a coroutine that looks up the last-used account,
 * fetches its orders and submits the rows. A generation counter shared by those loads lets only
 * the newest one update the list, show errors, or clear the loading flag and spinner. The last
 * confirmed custom range is kept so that later reloads with the custom button checked reuse it.
 */
package ai.fenlalia.pulse.ui.orders

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.FragmentHistoryOrdersBinding
import ai.fenlalia.pulse.manager.AlpacaManager
import ai.fenlalia.pulse.manager.GlobalSessionManager
import ai.fenlalia.pulse.ui.common.PulseBaseFragment
import ai.fenlalia.pulse.ui.common.bindCommonHeader
import ai.fenlalia.pulse.ui.common.showSwitchAccountSheetCommon
import ai.fenlalia.pulse.ui.home.HomeViewModel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.snackbar.Snackbar

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

class HistoryOrdersFragment : PulseBaseFragment() {

    private var _binding: FragmentHistoryOrdersBinding? = null
    /**
     * Throws once onDestroyView has nulled _binding, which is why every later use checks _binding
     * and isAdded first.
     */
    private val binding get() = _binding!!
    private val homeVM: HomeViewModel by activityViewModels()

    private lateinit var adapter: OrderAdapter
    /**
     * True from the start of a load until the finally block of the newest load; together with
     * lastAppliedFilter it lets a repeat of the same filter be skipped while loading.
     */
    private var isLoading = false
    /** Counts loads, so one that a newer load replaced knows it is stale. */
    private var loadGeneration = 0
    /**
     * Set both by the account observer and by each load from the account it actually fetched, so
     * the observer reloads only for a different account number.
     */
    private var lastAccountNumber: String? = null
    /**
     * Only written when remember is true; forced reloads pass remember = false and leave it
     * unchanged.
     */
    private var lastAppliedFilter: OrderFilter? = null
    /**
     * Inclusive start and end dates in UTC of the last custom range that passed the length limit;
     * null until one is confirmed.
     */
    private var lastPickedRange: Pair<LocalDate, LocalDate>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHistoryOrdersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (_binding != null && isAdded) {
            binding.includeHeader.bindCommonHeader(this, viewLifecycleOwner, homeVM) {
                showSwitchAccountSheetCommon(homeVM)
            }

            binding.swipeRefresh.setOnRefreshListener {
                reloadByCurrentFilter(force = true)
            }

            adapter = OrderAdapter()
            binding.historyOrdersList.apply {
                adapter = this@HistoryOrdersFragment.adapter
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(requireContext())
            }

            setupFilterToggle()
        }

        // Re-load when the active account changes (guard against null/duplicate)
        homeVM.account.observe(viewLifecycleOwner) { acct ->
            val acctNum = acct?.accountNumber ?: return@observe
            if (acctNum != lastAccountNumber) {
                lastAccountNumber = acctNum
                reloadByCurrentFilter(force = true)
            }
        }

        // First load
        if (savedInstanceState == null) {
            // The account observer also loads the first time it sees a non-null number, because
            // lastAccountNumber starts null; if both start a load, the older one's result is
            // dropped by the generation check.
            reloadByCurrentFilter(force = true)
        }
    }

    private fun setupFilterToggle() {
        if (_binding == null || !isAdded) return

        binding.filterToggle.addOnButtonCheckedListener { group, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            when (checkedId) {
                R.id.btnWeek -> {
                    loadWithFilter(OrderFilter.last1Week(), remember = true)
                }

                R.id.btnMonth -> {
                    loadWithFilter(OrderFilter.last1Month(), remember = true)
                }

                R.id.btn3Months -> {
                    loadWithFilter(OrderFilter.last3Months(), remember = true)
                }

                R.id.btnCustom -> {
                    // The custom button stays checked while the picker is open; the picker's
                    // listeners decide what loads if it is rejected or cancelled.
                    presentCustomDatePicker(group)
                }
            }
        }
    }

    private fun presentCustomDatePicker(group: MaterialButtonToggleGroup) {
        val todayUtc = LocalDate.now(ZoneOffset.UTC)
        // The preselection runs from UTC midnight 90 days ago to 23:59:59 today, which counts as
        // 91 inclusive days and so passes the limit below.
        val ninetyDaysAgo = todayUtc.minusDays(90)

        val startSel = ninetyDaysAgo.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        val endSel = todayUtc.atTime(23, 59, 59).toInstant(ZoneOffset.UTC).toEpochMilli()
        val autoRange: androidx.core.util.Pair<Long, Long> = androidx.core.util.Pair(startSel, endSel)

        val builder = MaterialDatePicker.Builder.dateRangePicker()
            .setTitleText(getString(R.string.label_select_date_range))
            .setSelection(autoRange)

        val constraints = CalendarConstraints.Builder()
            .setEnd(MaterialDatePicker.todayInUtcMilliseconds())
            .build()
        builder.setCalendarConstraints(constraints)

        val picker = builder.build()

        picker.addOnPositiveButtonClickListener { selection ->
            val startMillis = selection.first ?: return@addOnPositiveButtonClickListener
            val endMillis = selection.second ?: return@addOnPositiveButtonClickListener

            // The picker reports dates as UTC milliseconds, so converting in UTC returns the
            // calendar days the user tapped.
            val start = Instant.ofEpochMilli(startMillis).atZone(ZoneOffset.UTC).toLocalDate()
            val end = Instant.ofEpochMilli(endMillis).atZone(ZoneOffset.UTC).toLocalDate()

            // End cap: +1 day to inclusive
            val startDt = start.atStartOfDay()
            val endDt = end.plusDays(1).atStartOfDay()

            // Counts inclusive days; for example, picking the 1st through the 31st of a month
            // gives 31. Anything over 91 is rejected.
            val days = ChronoUnit.DAYS.between(startDt, endDt)
            if (days > 91) {
                if (_binding != null && isAdded) {
                    Snackbar.make(binding.root, getString(R.string.alert_order_time_range_error), Snackbar.LENGTH_LONG).show()
                    // On rejection, the previous custom range is reloaded if there is one;
                    // otherwise the week button is checked.
                    lastPickedRange?.let { (s, e) ->
                        loadWithFilter(OrderFilter.from(s, e), remember = true)
                    } ?: run {
                        // Checking the week button fires the toggle listener, which loads the
                        // one-week filter.
                        if (group.checkedButtonId != R.id.btnWeek) group.check(R.id.btnWeek)
                    }
                }
                return@addOnPositiveButtonClickListener
            }

            // Saved only after passing the limit, so a rejected range never replaces a good one.
            lastPickedRange = start to end
            loadWithFilter(OrderFilter.from(start, end), remember = true)
        }

        picker.addOnNegativeButtonClickListener {
            // With no earlier custom range, cancelling moves the selection to the week button,
            // whose listener then loads. With an earlier range, the custom button stays checked
            // and the current list is kept.
            if (group.checkedButtonId == R.id.btnCustom &&
                lastPickedRange == null &&
                group.checkedButtonId != R.id.btnWeek
            ) {
                group.check(R.id.btnWeek)
            }
        }

        picker.show(parentFragmentManager, "date_range")
    }

    private fun reloadByCurrentFilter(force: Boolean = false) {
        // Before the view exists or after it is destroyed, the week filter is used.
        val checked = _binding?.filterToggle?.checkedButtonId ?: R.id.btnWeek
        val filter: OrderFilter = when (checked) {
            R.id.btnWeek -> OrderFilter.last1Week()
            R.id.btnMonth -> OrderFilter.last1Month()
            R.id.btn3Months -> OrderFilter.last3Months()
            // If custom is checked but no range has been confirmed yet, one-week data is loaded
            // while the custom button stays checked.
            R.id.btnCustom -> lastPickedRange?.let { (s, e) -> OrderFilter.from(s, e) }
                ?: OrderFilter.last1Week()

            else -> OrderFilter.last1Week()
        }
        // Forced reloads do not overwrite lastAppliedFilter.
        loadWithFilter(filter, remember = !force)
    }

    private fun loadWithFilter(filter: OrderFilter, remember: Boolean) {
        // Skip if the same filter is already loading
        if (lastAppliedFilter == filter && isLoading) return
        if (remember) lastAppliedFilter = filter

        if (_binding != null && isAdded) {
            binding.swipeRefresh.isRefreshing = true
            // Clears the list immediately so rows from the previous filter never sit under the
            // spinner.
            adapter.submitList(emptyList())
        }
        isLoading = true
        // Each load captures its own number; any later call increments loadGeneration, and that
        // marks this load as stale.
        val generation = ++loadGeneration

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The account is read from the session on every load, not taken from the account
                // LiveData that triggered the load.
                val acct = GlobalSessionManager
                    .getAccountLastTimeUsed(requireContext(), false)
                if (acct == null) {
                    if (_binding != null && isAdded) {
                        Snackbar.make(
                            binding.root,
                            getString(R.string.no_account_found_content),
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                    return@launch
                }
                // Recording the fetched account keeps the observer from reloading again for the
                // same account.
                lastAccountNumber = acct.accountNumber
                val baseUrl = GlobalSessionManager
                    .getAlpacaBaseUrl(acct.accountType)

                val rows = AlpacaManager.fetchHistoricalOrders(baseUrl, acct, filter)

                // The fetch suspends, and the view may be gone, or a newer filter loading, by the
                // time it returns.
                if (!isAdded || _binding == null || generation != loadGeneration) return@launch  // ← prevents touching after detach
                adapter.submitList(rows)
            } catch (ce: CancellationException) {
                // ignore
            } catch (t: Throwable) {
                if (!isAdded || _binding == null || generation != loadGeneration) return@launch
                // If the exception has no message, a generic network error string is shown
                // instead.
                val msg = t.message ?: getString(R.string.err_network_failed)
                Snackbar.make(binding.root, msg, Snackbar.LENGTH_LONG).show()
            } finally {
                // Runs on success, failure, cancellation and the no-account return, so the spinner
                // always stops while the view exists, unless a newer load is still running.
                if (generation == loadGeneration) {
                    isLoading = false
                    if (_binding != null && isAdded) {
                        binding.swipeRefresh.isRefreshing = false
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Empties the adapter and detaches it from the RecyclerView before the binding is dropped;
        // onViewCreated builds a new adapter for the next view.
        if (::adapter.isInitialized) adapter.submitList(emptyList())
        _binding?.historyOrdersList?.adapter = null
        _binding = null
        super.onDestroyView()
    }
}
