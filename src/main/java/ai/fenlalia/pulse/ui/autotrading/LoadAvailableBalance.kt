/*
 * Suspends until LocalUserManager gives the user's available balance.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.manager.LocalUserManager

suspend fun loadAvailableBalance(): Long {
    return LocalUserManager.awaitUserAvailableBalance()
}
