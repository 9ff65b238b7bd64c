/*
 * Hides the loading indicator and navigates to the login screen, unless _binding is null.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import androidx.navigation.fragment.findNavController

internal fun TaskDetailFragment.navigateToLogin() {
    if (_binding == null) return
    showLoading(false)
    findNavController().navigate(R.id.loginFragment)
}
