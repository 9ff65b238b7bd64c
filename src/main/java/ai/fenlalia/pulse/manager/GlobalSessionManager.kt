package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.model.TradeAccount
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [ GlobalSessionManager ]
 * Acts as the in-memory cache for the entire application session.
 *
 * Responsibilities:
 * 1. Holds temporary session data (the active trade account) so we don't hammer the DB/API.
 * 2. Provides the base URLs used by the API clients.
 */
object GlobalSessionManager
{
    // ~ In-Memory Cache for the current session
    @Volatile
    var currentAccount: TradeAccount? = null

    @JvmName("currentAccountOrNull")
    fun getCurrentAccount(): TradeAccount? = currentAccount

    /**
     * [ Centralized URL Truth ]
     * Returns the name of the access point this instance is pointing to.
     */
    fun getAccessPointName(): String
    {
        return "pulse-us-01-ap"
    }

    // <=====>
    /**
     * [ Centralized URL Truth ] -> Build the API Base URL for this session.
     */
    fun buildApiBaseUrl(): String
    {
        return "https://api-gateway.example"
    }
    // <=====>

    /**
     * [ Centralized URL Truth ]
     * Returns the base URL for Alpaca API based on the account type.
     */
    fun getAlpacaBaseUrl(accountType: String?): String
    {
        // Any other value, including an empty string, selects the paper endpoint.
        return if (accountType.equals("LIVE", ignoreCase = true))
        {
            "https://api.alpaca.markets"
        } else
        {
            "https://paper-api.alpaca.markets"
        }
    }

    /**
     * [ Centralized URL Truth ]
     * Returns the Data Base URL for Alpaca (This is static for everyone).
     */
    fun getAlpacaBaseDataUrl(): String
    {
        return "https://data.alpaca.markets"
    }

    /**
     * Returns the last used/current TradeAccount.
     *
     * Logic:
     * 1. Checks RAM (Session Cache). If found, returns immediately.
     * 2. If not in RAM (or a refresh is forced), resolves the account of the current session
     *    (Anonymous or the persisted session account), fetches its details and caches it to RAM.
     */
    suspend fun getAccountLastTimeUsed(context: Context, forceRefresh: Boolean = false): TradeAccount?
    {
        return withContext(Dispatchers.IO)
        {
            // 1. Fast Path: Return cached account
            if (!forceRefresh)
            {
                // With a cached account present and no forced refresh, this leaves the withContext
                // block at once, so no storage or network work runs.
                currentAccount?.let { return@withContext it }
            }

            // 2. Slow Path: Resolve the correct account
            fetchAndCacheAccount(context)
        }
    }

    /**
     * Helper to resolve and hydrate the correct account.
     * Uses the anonymous account if the current session is anonymous.
     */
    private suspend fun fetchAndCacheAccount(context: Context): TradeAccount?
    {
        // ~ 1. Fetch all registered accounts
        val allAccounts = LocalEntityManager.loadAllRegisteredTradeAccounts(context)
        // With no registered accounts the result is null and the cache is left as it was, even for
        // an anonymous session, since that check comes later.
        if (allAccounts.isEmpty()) return null

        // ~ 2. First try to get the account matching the current session account number
        val currentSessionAccountNumber = LocalEntityManager.getCurrentSessionTradeAccountNumber(context)
        var activeAccount = allAccounts.firstOrNull { it.accountNumber == currentSessionAccountNumber }

        // Fallback to first account if none match
        if (activeAccount == null)
        {
            // Safe because the list is non-empty here; any session number that matches no account
            // falls back to the first one.
            activeAccount = allAccounts.first()
        }

        // ~ 3. Check if we should bypass API calls (Anonymous Mode)
        val isAnonymous = LocalUserManager.isCurrentSessionAnonymous(context)
        // Anonymous sessions get the stored anon account with no remote call, and it stays cached
        // until refreshSessionData or a forced refresh.
        if (isAnonymous)
        {
            // Use the static anon account directly
            val anonAccount = LocalEntityManager.getAnonTradeAccount(context)
            currentAccount = anonAccount
            return anonAccount
        }

        // ~ 4. Real User Flow: Calculate Dynamic URL
        val dynamicBaseUrl = getAlpacaBaseUrl(activeAccount.accountType)

        // ~ 5. Hydrate the Account Object from Remote
        val fullAccount = AlpacaManager.fetchFullAccountInfo(dynamicBaseUrl, activeAccount)

        // 6. Update Cache
        currentAccount = fullAccount

        return fullAccount
    }

    /**
     * Forces a refresh of the session data.
     * The next call to [getAccountLastTimeUsed] will reload the account.
     */
    fun refreshSessionData()
    {
        // This only clears the cache; the reload happens lazily on the next call.
        currentAccount = null
    }
}
