/*
 * Ends a create attempt that lacks energy: turns the button back on, hides the overlay, then
 * offers to buy energy, opening the purchase screen on the positive button while Cancel just
 * closes the dialog. Skipped once the view is gone.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.R
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder

fun CreateAutoTradeTaskFragment.showEnergyNotEnoughDialog() {
    _binding?.let {
        it.btnCreate.isEnabled = true
        showLoading(false)
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.error))
            .setMessage(getString(R.string.err_energy_not_enough))
            .setPositiveButton(getString(R.string.label_buy_energy)) { _, _ ->
                findNavController().navigate(R.id.action_accountInfo_to_buyEnergy)
            }
            .setNegativeButton(R.string.label_cancel, null)
            .show()
    }
}
