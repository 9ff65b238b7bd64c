/*
 * Once a PayPal payment succeeds, waits for the current available balance and writes it into the
 * points field on the main thread.
 */
package ai.fenlalia.pulse.ui.energy

import ai.fenlalia.pulse.manager.LocalUserManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun BuyEnergyFragment.refreshPayPalBalance() {
    val balance = LocalUserManager.awaitUserAvailableBalance()
    // The UI write runs in the view lifecycle scope, so it is cancelled if the view is destroyed
    // before it runs.
    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
        _binding?.pointsValue?.setText(balance.toString())
    }
}

/** After a PayPal capture succeeds: the balance is read again. */
internal suspend fun payPalSuccessAction(fragment: BuyEnergyFragment) = fragment.refreshPayPalBalance()
