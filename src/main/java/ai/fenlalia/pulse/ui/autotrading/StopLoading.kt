/*
 * Hides the loading indicator, doing nothing when _binding is null.
 */
package ai.fenlalia.pulse.ui.autotrading

internal fun TaskDetailFragment.stopLoading() {
    if (_binding == null) return
    showLoading(false)
}
