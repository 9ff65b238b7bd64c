/*
 * Holds the home screen's state for the selected trade account and its holdings table, exposed as
 * LiveData. refreshAccount reads the last-used account and then calls refreshPositions, which
 * fetches positions for that account and turns them into a header row plus one formatted row per
 * position. Failures and a missing account are sent as one-shot events that the UI clears through
 * consumeError and consumeNoAccount. The account switch and removal helpers change the stored
 * session, refresh the session data and then start a forced refresh, which waits for any refresh
 * that is already running.
 */
package ai.fenlalia.pulse.ui.home

import ai.fenlalia.pulse.manager.AlpacaManager
import ai.fenlalia.pulse.manager.GlobalSessionManager
import ai.fenlalia.pulse.manager.LocalEntityManager
import ai.fenlalia.pulse.model.TradeAccount
import ai.fenlalia.pulse.model.TradePosition
import ai.fenlalia.pulse.model.stock.Holding
import ai.fenlalia.pulse.model.stock.HoldingRow
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {

    // 账户信息
    private val _account = MutableLiveData<TradeAccount?>()
    val account: LiveData<TradeAccount?> = _account

    // 加载状态
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    /**
     * Holds the last failure until consumeError clears it, because LiveData gives its current
     * value again to each new observer.
     */
    private val _errorEvent = MutableLiveData<Throwable?>()
    val errorEvent: LiveData<Throwable?> = _errorEvent

    /**
     * Stays true after an account lookup returns null, until consumeNoAccount resets it.
     */
    private val _noAccountEvent = MutableLiveData(false)
    val noAccountEvent: LiveData<Boolean> = _noAccountEvent

    // 列表：表头 + 真实持仓
    private val _holdings = MutableLiveData<List<HoldingRow>>(listOf(HoldingRow.Header))
    val holdings: LiveData<List<HoldingRow>> = _holdings

    /** A forced refresh asked for while another was loading. */
    private var forceAgain = false

    /** 刷新账户（加载中时忽略; a forced one runs after it），成功后再刷新持仓 */
    fun refreshAccount(context: Context, force: Boolean = false) {
        // Both reads and writes of loading happen on the calling thread, so a second call made
        // while a refresh is still running returns here and is dropped. With force = true (an
        // account switch) it runs once the running one ends, so the new account is read.
        if (_loading.value == true) {
            if (force) forceAgain = true
            return
        }
        _loading.value = true

        viewModelScope.launch {
            try {
                val acc = GlobalSessionManager.getAccountLastTimeUsed(context, force)
                if (acc == null) {
                    // 只发事件，不在这弹 Toast
                    _noAccountEvent.value = true
                } else {
                    _account.value = acc
                    // refreshPositions starts its own coroutine, so loading turns false before the
                    // holdings arrive, and position errors go to errorEvent from there rather than
                    // from the catch below.
                    refreshPositions(context, acc)
                }
            } catch (t: Throwable) {
                _errorEvent.value = t
            } finally {
                _loading.value = false
                // forceAgain is cleared before the rerun, so any number of forced calls made
                // during one load lead to a single extra run, which starts because loading is
                // already false.
                if (forceAgain) {
                    forceAgain = false
                    refreshAccount(context, true)
                }
            }
        }
    }


    /** 单独刷新持仓 */
    fun refreshPositions(context: Context, acc: TradeAccount? = _account.value){
        viewModelScope.launch {
            try {
                // When no account is passed and none is cached, the last-used account is read
                // without forcing.
                val account = acc ?: GlobalSessionManager.getAccountLastTimeUsed(context)
                if (account == null) {
                    _noAccountEvent.value = true
                    return@launch
                }

                // The base URL is picked by the account's type, and the positions are fetched from
                // it.
                val baseUrl = GlobalSessionManager.getAlpacaBaseUrl(account.accountType)
                val positions = AlpacaManager.fetchCurrentPositions(context, baseUrl, account)

                // The whole list is replaced, so rows for closed positions disappear on the next
                // refresh.
                _holdings.value = buildRows(positions)
            } catch (t: Throwable) {
                _errorEvent.value = t
            }
        }
    }

    /** 构建行：表头 + 真实持仓 */
    private fun buildRows(
        positions: List<TradePosition>
    ): List<HoldingRow> {
        val header = HoldingRow.Header

        val positionRows = positions.map { p ->
            val assetClass = p.assetClass ?: "us_equity"
            // Only an asset class of "crypto", in any letter case, is labelled CRYPTO, and a null
            // class becomes "us_equity" and is labelled US.
            val marketLabel = if (assetClass.lowercase(Locale.US) == "crypto") "CRYPTO" else "US"
            val name = p.name ?: p.symbol
            val price = fmtPrice(p.curPriceAsBig())                  // 例：1,190.82 / 0.000012
            val cost  = fmtPrice(p.avgPriceAsBig())                  // 例：10,000.00
            val qty   = fmtQty(p.qtyAsBig())                         // 整数去掉小数，否则最多 6 位
            val mktV  = fmtMoneyNoSymbol(p.mktValAsBig())            // 例：1,907.00
            val upl   = p.uplAsBig()
            val uplTxt = fmtSignedMoneyNoSymbol(upl)
            // Zero counts as a profit, which matches the "+0.00" text from fmtSignedMoneyNoSymbol.
            val isProfit = upl >= BigDecimal.ZERO

            HoldingRow.Item(
                Holding(
                    country = marketLabel,
                    name = name,
                    symbol = p.symbol,
                    latestPrice = price,
                    avgEntry = cost,
                    qty = qty,
                    locked = "0",                                // 暂填 0
                    marketValue = mktV,
                    plRef = uplTxt,
                    plPositive = isProfit,
                    assetClass = assetClass.lowercase(Locale.US)    // "us_equity"/"crypto"
                )
            )
        }
        // The header is always the first row and is followed by the positions in the order they
        // were fetched.
        return listOf(header) + positionRows
    }

    /** 价格：最少2位，最多6位，带千分位 */
    private fun fmtPrice(x: BigDecimal) =
        NumberFormat.getNumberInstance(Locale.US).apply {
            // With two to six fraction digits, 1190.82 becomes "1,190.82", 1234.5 becomes
            // "1,234.50" and 0.000012 stays "0.000012".
            minimumFractionDigits = 2
            maximumFractionDigits = 6
            isGroupingUsed = true
        }.format(x)

    /** 金额（无$符号）固定2位，带千分位，如 1,907.00 */
    private fun fmtMoneyNoSymbol(x: BigDecimal) =
        NumberFormat.getNumberInstance(Locale.US).apply {
            minimumFractionDigits = 2
            maximumFractionDigits = 2
            isGroupingUsed = true
        }.format(x)

    /** 有符号金额（无$符号），如 +5,602.00 / -96.00 */
    private fun fmtSignedMoneyNoSymbol(x: BigDecimal) =
        (if (x >= BigDecimal.ZERO) "+" else "-") + fmtMoneyNoSymbol(x.abs())

    /** 数量：若小数位=0则按整数展示，否则最多6位 */
    private fun fmtQty(x: BigDecimal): String {
        // Stripping trailing zeros decides the case: 18.000 gives 18 with scale 0 and is shown as
        // "18", 10 gives 1E+1 with scale -1 and is shown as "10", and 1.50 gives 1.5 with scale 1
        // and takes the decimal branch.
        return if (x.stripTrailingZeros().scale() <= 0) {
            NumberFormat.getIntegerInstance(Locale.US).format(x)          // → 18
        } else {
            NumberFormat.getNumberInstance(Locale.US).apply {
                minimumFractionDigits = 0
                maximumFractionDigits = 6
                isGroupingUsed = true
            }.format(x)
        }
    }

    /** 消费一次性错误事件（例如弹 Toast 后调用） */
    fun consumeError() {
        // Resetting the value to null stops a repeated failure from being shown again when the
        // screen observes it a second time.
        _errorEvent.value = null
    }

    /** 消费 “noAccount” 事件 */
    fun consumeNoAccount() {
        _noAccountEvent.value = false
    }

    // === 供 UI 使用的账户选择辅助方法 ===

    /** 加载所有已注册账户（例如用于账户菜单、设置页） */
    fun loadAllRegisteredTradeAccounts(context: Context): List<TradeAccount> =
        LocalEntityManager.loadAllRegisteredTradeAccounts(context)

    /** 当前会话所选账户的编号（例如用于 UI 高亮） */
    fun getCurrentSessionTradeAccountNumber(context: Context): String? =
        LocalEntityManager.getCurrentSessionTradeAccountNumber(context)

    /**
     * 设置当前会话账户，并刷新账户 + 持仓 + holdings。
     * onDone: 可选回调，外面需要弹 Toast 或关闭菜单时用。
     */
    fun setCurrentSessionTradeAccountNumber(
        context: Context,
        accountNo: String,
        onDone: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            // The session data and the account are refreshed only when the stored selection
            // actually changed, while onDone is called in both cases.
            val ok = LocalEntityManager.setCurrentSessionTradeAccountNumber(context, accountNo)
            if (ok) {
                // 更新全局会话数据 + 刷新当前账号 + 持仓
                GlobalSessionManager.refreshSessionData()
                // Runs after a refresh that is already loading. It only starts the reload, so onDone
                // below runs before the account and holdings arrive.
                refreshAccount(context, force = true)
            }
            onDone?.invoke()
        }
    }

    /**
     * 移除某个账户（例如用户从列表中删除），然后刷新会话数据和账户。
     */
    fun removeCurrentAccountByNumber(
        context: Context,
        accountNo: String,
        onDone: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            // Once the account is removed, the session data is refreshed and a forced account
            // refresh is started, because the removed account may be the one that was shown.
            LocalEntityManager.removeCurrentAccountByNumber(context, accountNo)
            GlobalSessionManager.refreshSessionData()
            refreshAccount(context, force = true)
            onDone?.invoke()
        }
    }

}
