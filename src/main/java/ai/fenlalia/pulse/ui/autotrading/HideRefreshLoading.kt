/*
 * Hides the loading indicator; returns early when the view binding is null.
 */
package ai.fenlalia.pulse.ui.autotrading

internal fun TaskDetailFragment.hideRefreshLoading() {
    _binding ?: return
    showLoading(false)
}
