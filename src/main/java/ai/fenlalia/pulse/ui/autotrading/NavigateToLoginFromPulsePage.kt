/*
 * Clears pulse loading state and opens the login screen; nothing happens, navigation included,
 * when the binding is null.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import androidx.navigation.fragment.findNavController

internal fun TaskDetailFragment.navigateToLoginFromPulsePage() {
    _binding ?: return
    showLoading(false)
    pulseLoading = false
    findNavController().navigate(R.id.loginFragment)
}
