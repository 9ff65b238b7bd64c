/*
 * Waits for the user's available balance, then shows it in the fragment's points field, switching
 * to the main thread for the view update.
 */
package ai.fenlalia.pulse.ui.energy

import ai.fenlalia.pulse.manager.LocalUserManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun BuyEnergyFragment.refreshAliPayBalance() {
    val balance = LocalUserManager.awaitUserAvailableBalance()
    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
        // If the view is gone, `_binding` is null and the safe calls skip the update without
        // error.
        _binding?.pointsValue?.setText(balance.toString())
    }
}

/** After Alipay reports paid: the balance is read again. */
internal suspend fun aliPaySuccessAction(fragment: BuyEnergyFragment) = fragment.refreshAliPayBalance()
