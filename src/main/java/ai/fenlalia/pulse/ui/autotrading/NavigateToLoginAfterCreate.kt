/*
 * Restores Create and the overlay, then opens login; does nothing once the view is gone.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import androidx.navigation.fragment.findNavController

fun CreateAutoTradeTaskFragment.navigateToLoginAfterCreate() {
    _binding?.let {
        it.btnCreate.isEnabled = true
        showLoading(false)
        findNavController().navigate(R.id.loginFragment)
    }
}
