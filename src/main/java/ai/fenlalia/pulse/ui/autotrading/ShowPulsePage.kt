/*
 * Renders one page of pulse records: page 0 replaces the list, later pages are appended, and
 * pulsePage records the page shown.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.manager.TaskPulseQueryResult

internal fun TaskDetailFragment.showPulsePage(result: TaskPulseQueryResult?, page: Int) {
    _binding ?: return
    showLoading(false)
    pulseLoading = false
    // A null result counts as an empty page.
    val records = result?.records ?: emptyList()
    if (page == 0) {
        pulseAdapter.submit(records, true)
    } else {
        pulseAdapter.append(records)
    }
    pulsePage = page
    // An empty page means there is nothing more to load.
    if (records.isEmpty()) pulseAllLoaded = true
}
