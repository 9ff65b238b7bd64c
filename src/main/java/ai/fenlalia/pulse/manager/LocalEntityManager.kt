/*
 * Stores registered trade accounts as a JSON array in one private SharedPreferences file, and the
 * current session's account number inside a separate session JSON entry in the same file. Reads go
 * through a volatile in-memory list that every save clears, so the next load parses the stored
 * text again. Methods that change accounts load the list, copy it, change it and save it back
 * whole. The removal methods can also move the session pointer to the first remaining account or
 * clear it. The anonymous helpers find or build an anonymous account and attach a JSON summary
 * with zero-filled money fields.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.model.TradeAccount
import android.content.Context
import java.math.BigDecimal
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object LocalEntityManager {

    // SharedPreferences keys
    private const val PREF = "pulse_prefs"
    private const val KEY_REGISTERED_ACCOUNTS = "REGISTERED_TRADE_ACCOUNTS"

    // 当前会话 JSON（PulseSessionConfig）
    private const val KEY_SESSION_CONFIG = "PULSE_SESSION_CONFIG"

    // 内部缓存（只读快照）
    @Volatile
    private var registeredAccountsCache: List<TradeAccount>? = null

    /**
     * 读取已注册账户（优先缓存，再读 PREF）
     */
    fun loadAllRegisteredTradeAccounts(context: Context): List<TradeAccount> {
        // A cached list is returned as the same instance, which is why the methods that change
        // accounts copy it with toMutableList first.
        registeredAccountsCache?.let { return it }
        val s = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .getString(KEY_REGISTERED_ACCOUNTS, null) ?: return emptyList()
        // If the stored text is malformed, the JSONArray constructor throws JSONException, and the
        // exception reaches the caller.
        val arr = JSONArray(s)
        val out = ArrayList<TradeAccount>()
        for (i in 0 until arr.length()) {
            // Array entries that are not JSON objects are skipped instead of failing the whole
            // load.
            val obj = arr.optJSONObject(i) ?: continue
            out.add(
                TradeAccount().apply {
                    // A key missing from the stored object comes back as null through the fallback
                    // argument.
                    platform = obj.optString("platform", null)
                    accountId = obj.optString("accountId", null)
                    accountType = obj.optString("accountType", null)
                    accountNumber = obj.optString("accountNumber", null)
                    accessKey = obj.optString("accessKey", null)
                    accessSecret = obj.optString("accessSecret", null)
                }
            )
        }
        registeredAccountsCache = out
        return out
    }

    /**
     * 通过 accountId 获取注册账户
     */
    fun fetchTradeAccountByAccountId(context: Context, accountId: String?): TradeAccount? {
        if (accountId.isNullOrBlank()) return null
        return loadAllRegisteredTradeAccounts(context).firstOrNull { it.accountId == accountId }
    }

    /**
     * 通过 accountNumber 获取注册账户
     */
    fun fetchTradeAccountByNumber(context: Context, accountNumber: String?): TradeAccount? {
        if (accountNumber.isNullOrBlank()) return null
        return loadAllRegisteredTradeAccounts(context).firstOrNull { it.accountNumber == accountNumber }
    }

    /**
     * 保存已注册账户（整表覆盖）并清空缓存
     */
    @Synchronized
    fun saveRegisteredTradeAccounts(context: Context, accounts: List<TradeAccount>) {
        val arr = JSONArray()
        for (ta in accounts) {
            // JSONObject.put with a null value removes the key, so null fields are left out and
            // read back as null. Only these six fields are stored; no other TradeAccount property
            // survives a save and reload.
            val obj = JSONObject().apply {
                put("platform", ta.platform)
                put("accountId", ta.accountId)
                put("accountType", ta.accountType)
                put("accountNumber", ta.accountNumber)
                put("accessKey", ta.accessKey)
                put("accessSecret", ta.accessSecret)
            }
            arr.put(obj)
        }
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // load right after this call sees the new list.
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_REGISTERED_ACCOUNTS, arr.toString())
            .apply()
        // Clearing the cache makes the next load parse the saved text, so later reads get new
        // objects rather than the caller's instances.
        registeredAccountsCache = null
    }

    /**
     * 更新或插入一个账户快照（按 accountId 或 accountNumber 匹配）
     */
    @Synchronized
    fun updateOrInsertTradeAccount(context: Context, account: TradeAccount) {
        val list = loadAllRegisteredTradeAccounts(context).toMutableList()
        // A null id or null number skips that lookup and yields -1.
        val idxById = account.accountId?.let { id -> list.indexOfFirst { it.accountId == id } } ?: -1
        val idxByNum = account.accountNumber?.let { n -> list.indexOfFirst { it.accountNumber == n } } ?: -1
        // An id match takes priority over a number match. With idxById -1 and idxByNum 2, the
        // account replaces entry 2; with both at -1, it is appended.
        val idx = listOf(idxById, idxByNum).firstOrNull { it != -1 } ?: -1
        if (idx >= 0) list[idx] = account else list.add(account)
        saveRegisteredTradeAccounts(context, list)
    }

    /**
     * 注册新账户（如果 accountId 或 accountNumber 已存在则返回 false）
     */
    @Synchronized
    fun registerTradeAccount(context: Context, account: TradeAccount): Boolean {
        val list = loadAllRegisteredTradeAccounts(context).toMutableList()
        // A duplicate is either a non-null id equal to a stored id, or an accountNumber equal to a
        // stored one. The number comparison has no null guard, so a null number matches any stored
        // entry whose number is also null.
        return if (list.any { (account.accountId != null && it.accountId == account.accountId) || it.accountNumber == account.accountNumber }) {
            false
        } else {
            list.add(account)
            saveRegisteredTradeAccounts(context, list)
            true
        }
    }

    /**
     * 通过 accountNumber 删除当前账户
     */
    @Synchronized
    fun removeCurrentAccountByNumber(context: Context, accountNumber: String) {
        val list = loadAllRegisteredTradeAccounts(context).toMutableList()
        val idx = list.indexOfFirst { it.accountNumber == accountNumber }
        if (idx >= 0) {
            list.removeAt(idx)
            saveRegisteredTradeAccounts(context, list)
        }
        // This check runs even when no entry matched, so a session that points at the given number
        // is moved to the first remaining account or cleared.
        if (getCurrentSessionTradeAccountNumber(context) == accountNumber) {
            if (list.isNotEmpty()) {
                setCurrentSessionTradeAccountNumber(context, list.first().accountNumber)
            } else {
                clearCurrentSessionTradeAccountNumber(context)
            }
        }
    }

    /**
     * 通过 accountId 删除当前账户
     */
    @Synchronized
    fun removeCurrentAccountById(context: Context, accountId: String) {
        val list = loadAllRegisteredTradeAccounts(context).toMutableList()
        val idx = list.indexOfFirst { it.accountId == accountId }
        if (idx >= 0) {
            val removedNumber = list[idx].accountNumber
            list.removeAt(idx)
            saveRegisteredTradeAccounts(context, list)

            // Unlike the removal by number, the session changes here only when an entry was
            // actually removed.
            val current = getCurrentSessionTradeAccountNumber(context)
            if (current != null && current == removedNumber) {
                if (list.isNotEmpty()) {
                    setCurrentSessionTradeAccountNumber(context, list.first().accountNumber)
                } else {
                    clearCurrentSessionTradeAccountNumber(context)
                }
            }
        }
    }

    // ========= 仅用 PulseSessionConfig.tradeAccountNumber 表示“当前会话账户” =========

    /** 读取当前账号号：PulseSessionConfig.tradeAccountNumber */
    fun getCurrentSessionTradeAccountNumber(context: Context): String? {
        val raw = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .getString(KEY_SESSION_CONFIG, null) ?: return null
        // The session JSON is read and parsed again on every call; it has no cache.
        return JSONObject(raw).optString("tradeAccountNumber", null)
    }

    /** 设置当前账号号（写入 PulseSessionConfig），失败返回 false */
    @Synchronized
    fun setCurrentSessionTradeAccountNumber(context: Context, number: String?): Boolean {
        // A new object is built on each call, so this write drops any other keys already stored in
        // the session config.
        val parent = JSONObject()

        // A null or blank number writes an empty object, after which the getter returns null.
        if(!number.isNullOrBlank()){
            parent.put("tradeAccountNumber", number)
        }

        // commit writes synchronously, and its boolean result is what this method returns.
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_SESSION_CONFIG, parent.toString())
            .commit()
    }

    fun setCurrentSessionTradeAccountNumberCompat(context: Context, number: String?){
        setCurrentSessionTradeAccountNumber(context, number)
    }

    fun setCurrentSessionTradeAccount(context: Context, account: TradeAccount): Boolean {
        return setCurrentSessionTradeAccountNumber(context, account.accountNumber)
    }

    /** 清除当前账号号（删除整个 PulseSessionConfig） */
    @Synchronized
    fun clearCurrentSessionTradeAccountNumber(context: Context) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_SESSION_CONFIG)
            .apply()
    }

    /** 确保当前账号号；若为空，则初始化为“已注册列表的第一个” */
    @Synchronized
    fun ensureCurrentAccountNumberOrInitFirst(context: Context): String? {
        val current = getCurrentSessionTradeAccountNumber(context)
        if (!current.isNullOrBlank()) return current
        val list = loadAllRegisteredTradeAccounts(context)
        if (list.isEmpty()) return null
        // If the first account has no number, the write stores an empty object and null is
        // returned.
        val first = list.first().accountNumber
        setCurrentSessionTradeAccountNumber(context, first)
        return first
    }

    /**
     * 清空已注册账户缓存
     */
    @Synchronized
    fun clearRegisteredCache() {
        registeredAccountsCache = null
    }

    // -------------------------
    // Anonymous helpers
    // -------------------------

    private fun isAnonymousAccount(acc: TradeAccount?): Boolean {
        if (acc == null) return false
        // Any one of three markers is enough: the account type, the platform, or an accountNumber
        // prefix. Uppercasing with Locale.US keeps the prefix test independent of the device
        // locale.
        if (acc.accountType?.equals("ANONYMOUS", ignoreCase = true) == true) return true
        if (acc.platform?.equals("Anonymous", ignoreCase = true) == true) return true
        acc.accountNumber?.let { num ->
            if (num.uppercase(Locale.US).startsWith("ANON-")) return true
        }
        return false
    }

    private fun buildAnonAccountJson(acc: TradeAccount): JSONObject {
        val j = JSONObject()
        // The id falls back from accountId to accountNumber, then to an empty string.
        j.put("id", acc.accountId ?: acc.accountNumber ?: "")
        j.put("account_number", acc.accountNumber ?: "")
        j.put("account_blocked", acc.accountBlocked)
        j.put("cash", acc.cash?.toPlainString() ?: "0")
        // For example, with portfolioValue null, cash 100 and longMarketValue 50, the value
        // written is "150".
        j.put("portfolio_value", acc.portfolioValue?.toPlainString() ?: (
                (acc.cash ?: BigDecimal.ZERO).add(acc.longMarketValue ?: BigDecimal.ZERO)
                    .toPlainString()
                )
        )
        j.put("long_market_value", acc.longMarketValue?.toPlainString() ?: "0")
        j.put("buying_power", acc.buyingPower?.toPlainString() ?: (acc.cash ?: BigDecimal.ZERO).toPlainString())
        j.put("status", "ANONYMOUS")
        j.put("currency", "USD")
        return j
    }

    fun getAnonTradeAccount(context: Context): TradeAccount {
        val current = getCurrentSessionTradeAccountNumber(context)
        val currentAcc = current?.let { fetchTradeAccountByNumber(context, it) }
        // isAnonymousAccount returns false for null, so currentAcc is non-null whenever the
        // double-bang runs.
        if (isAnonymousAccount(currentAcc)) {return fillAnonDefaults(currentAcc!!)}
        // The second choice is the first anonymous entry in registration order.
        val anyAnon = loadAllRegisteredTradeAccounts(context).firstOrNull { isAnonymousAccount(it) }
        if (anyAnon != null) return fillAnonDefaults(anyAnon)
        // The account built here is returned without being saved to the registered list.
        val created = fillAnonDefaults(
            TradeAccount(
                platform = "Anonymous",
                accountId = "ANONYMOUS",
                accountType = "ANONYMOUS",
                accountNumber = "ANONYMOUS",
                accessKey = "",
                accessSecret = ""
            )
        )
        return created
    }

    private fun fillAnonDefaults(src: TradeAccount): TradeAccount {
        val cash = src.cash ?: BigDecimal.ZERO
        val ltv = src.longMarketValue ?: BigDecimal.ZERO
        // Defaults are filled before the JSON is built, so the builder sees non-null amounts. For
        // example, cash null and longMarketValue 20 give cash 0, portfolio value 20 and buying
        // power 0.
        val pv = src.portfolioValue ?: cash.add(ltv)
        val bp = src.buyingPower ?: cash
        val out = src.copy(
            accountBlocked = false,
            cash = cash,
            longMarketValue = ltv,
            portfolioValue = pv,
            buyingPower = bp
        )
        // data is set on the returned copy after all of its amounts are final.
        out.data = buildAnonAccountJson(out)
        return out
    }

}
