/*
 * Turns Create back on and hides the overlay while the view exists.
 */
package ai.fenlalia.pulse.ui.autotrading

fun CreateAutoTradeTaskFragment.resetCreateButton() {
    _binding?.let {
        it.btnCreate.isEnabled = true
        showLoading(false)
    }
}
