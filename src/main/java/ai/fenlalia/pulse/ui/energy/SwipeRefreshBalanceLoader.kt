package ai.fenlalia.pulse.ui.energy

import ai.fenlalia.pulse.manager.LocalUserManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Encapsulates balance fetch and UI update for pull to refresh.
 */
internal class SwipeRefreshBalanceLoader(
    private val fragment: BuyEnergyFragment,
) {
    suspend fun load() {
        val balance = LocalUserManager.awaitUserAvailableBalance()
        // Runs on the view's lifecycle scope, so it is cancelled with the view; _binding may still
        // be null.
        fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            fragment._binding?.pointsValue?.setText(balance.toString())
        }
    }
}

/** Pull to refresh: the balance is read again. */
internal suspend fun refreshInBackground(fragment: BuyEnergyFragment) = SwipeRefreshBalanceLoader(fragment).load()
