/*
 * Hides the loading indicator and clears pulseLoading while the binding exists.
 */
package ai.fenlalia.pulse.ui.autotrading

internal fun TaskDetailFragment.hidePulsePageLoading() {
    _binding ?: return
    showLoading(false)
    pulseLoading = false
}
