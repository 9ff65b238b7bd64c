/*
 * Hides the loading indicator; skipped when the binding is null.
 */
package ai.fenlalia.pulse.ui.autotrading

internal fun TaskDetailFragment.hideLoadPositionsLoading() {
    _binding ?: return
    showLoading(false)
}
