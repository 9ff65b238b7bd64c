/*
 * Tests the Home quick trade form, the full trade screen and order history under Robolectric
 * against StandInServer.broker. Each test first calls account(sym), which starts the server, makes
 * a paper account with 100000 cash and one asset priced at 10, saves a login and makes that trade
 * account current. startAt then launches MainActivity and walks from Home to the screen under
 * test. StandInServer.delay slows chosen requests so replies arrive after the user has moved on,
 * and every exception escaping a background thread lands in crashes, which those tests require to
 * stay empty. tearDown clears the delay, restores the handler, waits out Home's refresh and
 * destroys the activity before clearing the user, the trade accounts and the session.
 */
package ai.fenlalia.pulse.ui.trade

import ai.fenlalia.pulse.MainActivity
import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.manager.GlobalSessionManager
import ai.fenlalia.pulse.manager.LocalEntityManager
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.model.LoginData
import ai.fenlalia.pulse.ui.home.HomeViewModel
import ai.fenlalia.pulse.model.LoginUserData
import ai.fenlalia.pulse.model.TradeAccount
import ai.fenlalia.pulse.stubs.Call
import ai.fenlalia.pulse.stubs.StandInServer
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.textfield.TextInputLayout
import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TradingTest {
    /**
     * Read once per test instance; JUnit makes a new instance for each test method.
     */
    private val broker = StandInServer.broker
    /**
     * Null until startAt, so tearDown skips the activity steps when a test fails before launching.
     */
    private var controller: ActivityController<MainActivity>? = null
    private val activity get() = controller!!.get()
    private val nav get() = activity.findNavController(R.id.nav_host_fragment_activity_main)
    /** Exceptions that escape a background thread, such as OkHttp's callbacks: on a device each ends the app. */
    private val crashes = CopyOnWriteArrayList<Throwable>()
    /**
     * Kept so that tearDown can restore it, since the handler set before each test is JVM-wide.
     */
    private val uncaught = Thread.getDefaultUncaughtExceptionHandler()

    /**
     * Errors are collected instead of ending the run; the list is copy-on-write because background
     * threads add to it while the test reads it.
     */
    @Before
    fun catchCrashes() = Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }

    @After
    fun tearDown() {
        // Cleared first, so the refresh awaited next and the following test run without delays.
        StandInServer.delay = { 0L }
        Thread.setDefaultUncaughtExceptionHandler(uncaught)
        // A refresh still in flight would cache its account for the next test.
        controller?.let { val vm = ViewModelProvider(it.get())[HomeViewModel::class.java]; waitUntil("refresh") { vm.loading.value != true } }
        controller?.pause()?.stop()?.destroy()
        LocalUserManager.clear()
        LocalEntityManager.clearRegisteredCache()
        GlobalSessionManager.refreshSessionData()
    }

    /** A paper account with cash, signed in and current; [sym] priced at 10. Returns the key id. */
    private fun account(sym: String): String {
        // The server is started and the registered trade accounts are cleared before this account
        // is added; a random key keeps accounts from different tests apart at the broker.
        StandInServer.start()
        LocalEntityManager.clearRegisteredCache()
        val key = "K" + UUID.randomUUID()
        val number = broker.addAccount(key, "secret", false, BigDecimal("100000"))
        broker.addAsset(sym, "$sym Inc")
        broker.setLatestPrice(sym, BigDecimal("10"))
        val ctx = RuntimeEnvironment.getApplication()
        // The user account comes from the backend for an address built on the key, so each call
        // saves a login for a new user.
        val user = LoginUserData(account = StandInServer.backend.addUser("$key@test.example"), globalUser = false, blocked = false, deleted = false)
        LocalUserManager.saveLoginData(LoginData(user = user))
        val acc = TradeAccount("Alpaca", number, "PAPER", number, key, "secret")
        // Registered first, then made the current session account.
        LocalEntityManager.registerTradeAccount(ctx, acc)
        LocalEntityManager.setCurrentSessionTradeAccount(ctx, acc)
        // The key is what order() and broker.ordersOf use to find this account.
        return key
    }

    /** Starts the app, which routes to Home, then goes on to [dest] as a user does. */
    private fun startAt(dest: Int) {
        // Refreshed after account() has saved the login and trade account, and before launch.
        GlobalSessionManager.refreshSessionData()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil("home") { nav.currentDestination?.id == R.id.navigation_home }
        // Home needs no step; the full trade screen is reached through Home's button and history
        // through the bottom navigation, so any other destination times out at the wait below.
        when (dest) {
            R.id.fullTradeFragment -> click(R.id.enterFullTradeButton)
            R.id.navigation_history_orders -> activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = dest
        }
        waitUntil("screen") { nav.currentDestination?.id == dest }
    }

    /**
     * Sends an order straight to the broker with this key's headers, bypassing the app; tests use
     * it for orders that exist before the screen opens and read status from the reply.
     */
    private fun order(key: String, body: String) =
        broker.handle(Call("POST", "paper-api.alpaca.markets", "/v2/orders", emptyMap(),
            mapOf("apca-api-key-id" to key, "apca-api-secret-key" to "secret"), body))

    private fun idle() = ShadowLooper.idleMainLooper()

    private fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            idle()
        }
    }

    /**
     * Waits up to 10 s for the view; T is not checked, so a wrong type fails only where the result
     * is used.
     */
    private fun <T : View> v(id: Int): T {
        waitUntil("view") { activity.findViewById<T>(id) != null }
        return activity.findViewById(id)
    }
    private fun text(id: Int) = v<TextView>(id).text.toString()
    /**
     * setText runs the field's TextWatchers, as typing would.
     */
    private fun type(id: Int, s: String) = v<TextView>(id).setText(s)
    private fun click(id: Int) { v<View>(id).performClick(); idle() }
    private fun error(id: Int) = v<TextInputLayout>(id).error?.toString()
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * setText with false skips filtering, and setText alone reports no selection, so the
     * item-click listener is called directly, with no parent view.
     */
    private fun pick(id: Int, index: Int) {
        val a = v<AutoCompleteTextView>(id)
        a.setText(a.adapter.getItem(index).toString(), false)
        a.onItemClickListener.onItemClick(null, a, index, index.toLong())
        idle()
    }

    /** Lets [ms] of real time pass with the main looper running, as late replies come in. */
    private fun idleFor(ms: Long) {
        // Counts real time, not the looper clock, because the server's delays pass in real
        // milliseconds; the main looper keeps being idled meanwhile.
        val until = System.currentTimeMillis() + ms
        waitUntil("time") { System.currentTimeMillis() > until }
    }

    /**
     * Collects every TextView's text depth-first in child order; other leaf views add nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun quickTradeBuysFromHomeThenRefreshesAndResets() {
        val key = account("JPM")
        startAt(R.id.navigation_home)
        // Typed in lowercase, shown in uppercase by the input.
        type(R.id.symbolInput, "jpm")
        assertEquals("JPM", text(R.id.symbolInput))
        type(R.id.qtyInput, "2")
        click(R.id.quickTradeButton)
        waitUntil("review sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Buy", "JPM", "MARKET", "2"), listOf(R.id.tvSide, R.id.tvSymbol, R.id.tvOrderType, R.id.tvAmountValue).map { sheet.text(it) })

        sheet.findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil("submitted toast") { ShadowToast.getTextOfLatestToast() == "Order submitted" }
        val placed = broker.ordersOf(key).single()
        // A market buy fills at once at the broker.
        assertEquals(listOf("JPM", "buy", "market", "2", "filled"), listOf("symbol", "side", "type", "qty", "status").map { placed[it] })
        waitUntil("holding listed") { v<RecyclerView>(R.id.holdingList).adapter?.itemCount == 1 }
        // After submitting, the form resets to a blank symbol and quantity 1.
        assertEquals(listOf("", "1"), listOf(text(R.id.symbolInput), text(R.id.qtyInput)))
    }

    @Test
    fun reviewSheetClosedWhileTheOrderIsPendingStaysQuiet() {
        val key = account("TSLA")
        startAt(R.id.navigation_home)
        type(R.id.symbolInput, "TSLA")
        type(R.id.qtyInput, "1")
        click(R.id.quickTradeButton)
        waitUntil("review sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sent = CountDownLatch(1)
        // Only the order POST waits 500 ms, and the latch opens when the server meets it, so
        // Cancel below lands while the reply is pending.
        StandInServer.delay = { if (it.method == "POST" && it.path == "/v2/orders") 500L.also { sent.countDown() } else 0 }
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil("order sent") { sent.count == 0L }
        sheet.findViewById<View>(R.id.btnCancel).performClick()
        // 1.5 s covers the late reply; the test passes only if it reaches the closed sheet without
        // a crash and the order, not cancelled, fills.
        idleFor(1500)
        assertTrue(crashes.toString(), crashes.isEmpty())
        assertEquals("filled", broker.ordersOf(key).single()["status"])
    }

    @Test
    fun quickTradeRefusesBlankOrUnknownSymbolAndZeroQuantity() {
        val key = account("TRQE")
        startAt(R.id.navigation_home)
        // Blank symbol with quantity 0: both field errors appear on one tap.
        type(R.id.qtyInput, "0")
        click(R.id.quickTradeButton)
        assertEquals("Please enter a symbol", error(R.id.tilSymbol))
        assertEquals("Please enter a quantity above 0", error(R.id.tilQty))

        type(R.id.qtyInput, "1")
        type(R.id.symbolInput, "ZZZQ")
        // Moves the looper clock on 300 ms, so a symbol check posted with a delay while typing can
        // run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        waitUntil("broker check") { ShadowToast.getTextOfLatestToast() == "This symbol does not exist" }
        click(R.id.quickTradeButton)
        // Home's tap names the symbol "Unknown symbol", clears the quantity error and opens no
        // review sheet.
        assertEquals("Unknown symbol", error(R.id.tilSymbol))
        assertNull(error(R.id.tilQty))
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(broker.ordersOf(key).isEmpty())
    }

    @Test
    fun fullTradeMarketBuyIsReviewedPlacedAndFilled() {
        val key = account("TRMK")
        startAt(R.id.fullTradeFragment)
        // The 100000 cash is shown as buying power.
        waitUntil("buying power") { text(R.id.tvBuyingPowerValue) == "$100,000.00" }

        type(R.id.etSymbol, "trmk")
        assertEquals("TRMK", text(R.id.etSymbol))
        type(R.id.etAmount, "5")
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
        // 5 shares at the price of 10 gives $50.00.
        waitUntil("estimated cost") { text(R.id.tvEstCostValue) == "$50.00" }

        click(R.id.btnBuy)
        waitUntil("review sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Buy", "TRMK", "MARKET", "5", "DAY", "Market price"),
            listOf(R.id.tvSide, R.id.tvSymbol, R.id.tvOrderType, R.id.tvAmountValue, R.id.tvTifValue, R.id.tvPriceValue).map { sheet.text(it) })

        sheet.findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil("submitted toast") { ShadowToast.getTextOfLatestToast() == "Order submitted" }
        val placed = broker.ordersOf(key).single()
        assertEquals(listOf("TRMK", "buy", "market", "5", "filled"), listOf("symbol", "side", "type", "qty", "status").map { placed[it] })
        // 100000 − 5 × 10 = 99950; compareTo is used because BigDecimal.equals also compares
        // scale.
        assertEquals(0, BigDecimal("99950").compareTo(broker.cashOf(key)))
        waitUntil("holding listed") { v<RecyclerView>(R.id.rvHoldings).adapter?.itemCount == 1 }
    }

    @Test
    fun fullTradeLeftBeforeItsRepliesComeStaysQuiet() {
        account("TRLV")
        startAt(R.id.fullTradeFragment)
        // "—" is what the field shows before buying power loads.
        waitUntil("buying power") { text(R.id.tvBuyingPowerValue) != "—" }
        // the price and the symbol check come half a second late, after the user went back
        StandInServer.delay = { if (it.host == "data.alpaca.markets" || it.path.startsWith("/v2/assets")) 500 else 0 }
        type(R.id.etSymbol, "TRLV")
        type(R.id.etAmount, "2")
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
        click(R.id.btnBuy)
        // Back while the price and the symbol check are still held; no review sheet may appear
        // once their replies come.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil("home") { nav.currentDestination?.id == R.id.navigation_home }
        idleFor(1500)
        assertTrue(crashes.toString(), crashes.isEmpty())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun fullTradeChecksEachFieldThenTheSymbol() {
        val key = account("TRLM")
        startAt(R.id.fullTradeFragment)
        waitUntil("buying power") { text(R.id.tvBuyingPowerValue) != "—" }
        assertEquals(View.GONE, v<View>(R.id.tilLimitPrice).visibility)
        // Index 1 is the "Limit" type, as the check after recreation reads.
        pick(R.id.actOrderType, 1)
        assertEquals(View.VISIBLE, v<View>(R.id.tilLimitPrice).visibility)
        // made again (rotation), the screen keeps the order type its dropdown shows
        controller!!.recreate()
        idle()
        assertEquals("Limit", text(R.id.actOrderType))
        assertEquals(View.VISIBLE, v<View>(R.id.tilLimitPrice).visibility)

        // Checks run one field per tap: limit price, then symbol, then quantity, then the broker's
        // lookup, which here reads "Symbol not found".
        click(R.id.btnSell)
        assertEquals("Please enter a limit price above 0", error(R.id.tilLimitPrice))
        type(R.id.etLimitPrice, "12")
        click(R.id.btnSell)
        assertEquals("Please enter a symbol", error(R.id.tilSymbol))
        type(R.id.etSymbol, "NOPE")
        type(R.id.etAmount, "0")
        click(R.id.btnSell)
        assertEquals("Please enter a quantity above 0", error(R.id.tilAmount))
        type(R.id.etAmount, "2")
        click(R.id.btnSell)
        waitUntil("unknown symbol") { error(R.id.tilSymbol) == "Symbol not found" }
        assertNull(ShadowDialog.getLatestDialog())

        type(R.id.etSymbol, "TRLM")
        click(R.id.btnSell)
        waitUntil("review sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil("submitted toast") { ShadowToast.getTextOfLatestToast() == "Order submitted" }
        val placed = broker.ordersOf(key).single()
        // A sell limit at 12 over a price of 10 stays "new" at the broker.
        assertEquals(listOf("sell", "limit", "2", "12", "new"), listOf("side", "type", "qty", "limit_price", "status").map { placed[it] })
    }

    @Test
    fun washTradeRefusalCancelsTheOtherSideAndPlacesAgain() {
        val key = account("MSFT")
        // An open sell limit at 20 over a price of 10, which the buy below meets as a wash trade.
        assertEquals(200, order(key, """{"symbol":"MSFT","side":"sell","type":"limit","qty":"1","limit_price":"20"}""").status)
        startAt(R.id.navigation_home)
        type(R.id.symbolInput, "MSFT")
        type(R.id.qtyInput, "3")
        // the review sheet closed while the open orders are read: nothing is cancelled or placed
        val review = reviewUntilWashTrade()
        // Only the open-order read (GET /v2/orders) is slowed, so Cancel lands between accepting
        // the wash-trade dialog and the orders' reply.
        StandInServer.delay = { if (it.method == "GET" && it.path == "/v2/orders") 500 else 0 }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        review.findViewById<View>(R.id.btnCancel).performClick()
        idleFor(1500)
        assertTrue(crashes.toString(), crashes.isEmpty())
        // Only the first sell remains, still open.
        assertEquals(listOf("new"), broker.ordersOf(key).map { it["status"] })

        StandInServer.delay = { 0L }
        reviewUntilWashTrade()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("submitted toast") { ShadowToast.getTextOfLatestToast() == "Order submitted" }
        // The first two orders in order: the earlier sell, now cancelled, and the new buy for 3,
        // filled.
        val (sell, buy) = broker.ordersOf(key)
        assertEquals("canceled", sell["status"])
        assertEquals(listOf("buy", "3", "filled"), listOf(buy["side"], buy["qty"], buy["status"]))
    }

    /** Opens the review sheet, confirms, and waits for the broker's wash-trade refusal; returns the sheet. */
    private fun reviewUntilWashTrade(): Dialog {
        click(R.id.quickTradeButton)
        waitUntil("review sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val review = ShadowDialog.getLatestDialog()
        review.findViewById<View>(R.id.btnConfirm).performClick()
        // The AlertDialog shown after confirming becomes the latest dialog, so callers reach it
        // through ShadowDialog and the sheet through the return value.
        waitUntil("wash-trade dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        return review
    }

    @Test
    fun orderHistoryShowsOrdersAndReloadsOnAccountSwitch() {
        val other = account("TROX")
        // TROX goes to the first account; the second account() call makes TROH's account current.
        order(other, """{"symbol":"TROX","side":"buy","type":"market","qty":"1"}""")
        val key = account("TROH")
        order(key, """{"symbol":"TROH","side":"buy","type":"market","qty":"3"}""")
        order(key, """{"symbol":"TROH","side":"sell","type":"limit","qty":"2","limit_price":"12"}""")
        startAt(R.id.navigation_history_orders)

        val list = v<RecyclerView>(R.id.historyOrdersList)
        waitUntil("two orders") { list.childCount == 2 }
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"))
        // Newest first, dated yyyy/MM/dd; the sell limit has filled nothing and shows its limit
        // price, while the market buy shows its fill price of 10.
        assertEquals(listOf("TROH · Sell · Limit", today, "Qty 2 · Filled 0 · Price $12.00", "NEW"), list.getChildAt(0).texts())
        assertEquals(listOf("TROH · Buy · Market", today, "Qty 3 · Filled 3 · Price $10.00", "FILLED"), list.getChildAt(1).texts())

        click(R.id.switchAccountButton)
        waitUntil("account sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val accounts = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listAccounts)
        // Row 0 of the account sheet is the TROX account, as the wait below confirms.
        accounts.performItemClick(accounts.getChildAt(0), 0, 0)
        waitUntil("other account's order") { list.childCount == 1 && list.getChildAt(0).texts()[0] == "TROX · Buy · Market" }

        // Week picked again while the month's orders load: the month's reply neither fills the list nor ends the spinner
        val weekAgo = Instant.now().minus(8, ChronoUnit.DAYS)
        // Delays only ranges starting later than eight days ago: the week's after, about seven
        // days back, waits 2500 ms, while the month's, about thirty days back, and requests
        // without after wait none.
        StandInServer.delay = { if (it.query["after"]?.let { a -> Instant.parse(a) > weekAgo } == true) 2500 else 0 }
        v<View>(R.id.btnMonth).performClick()
        v<View>(R.id.btnWeek).performClick()
        idleFor(1000)
        val spinner = v<SwipeRefreshLayout>(R.id.swipeRefresh)
        assertTrue(spinner.isRefreshing)
        // The month's fast reply would show the TROX order from today, so an empty list after 1 s
        // proves that reply was dropped.
        assertEquals(0, list.childCount)
        waitUntil("the week's order") { list.childCount == 1 }
        // Only the week's reply ends the spinner.
        assertFalse(spinner.isRefreshing)
    }

    @Test
    fun customRangeOverNinetyOneDaysIsRefused() {
        account("TRCR")
        startAt(R.id.navigation_history_orders)
        click(R.id.btnCustom)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
        waitUntil("date picker") { host.childFragmentManager.findFragmentByTag("date_range") != null }
        val picker = (host.childFragmentManager.findFragmentByTag("date_range") as DialogFragment).requireDialog()
        // Switches the picker to typed dates, which the fields below fill.
        picker.findViewById<View>(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick()
        idle()
        val fmt = DateTimeFormatter.ofPattern("MM/dd/yyyy")
        // A UTC date, since MaterialDatePicker works in UTC.
        val today = LocalDate.now(java.time.ZoneOffset.UTC)
        // A 120-day range, above the 91-day limit.
        picker.findViewById<TextInputLayout>(com.google.android.material.R.id.mtrl_picker_text_input_range_start).editText!!
            .setText(today.minusDays(120).format(fmt))
        picker.findViewById<TextInputLayout>(com.google.android.material.R.id.mtrl_picker_text_input_range_end).editText!!
            .setText(today.format(fmt))
        idle()
        picker.findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        // The message is looked for anywhere in the window's views.
        waitUntil("refusal message") { "The date range can be at most 91 days" in activity.window.decorView.texts() }
        // The filter stays on Week and the screen stays open.
        assertEquals(R.id.btnWeek, v<MaterialButtonToggleGroup>(R.id.filterToggle).checkedButtonId)
        assertTrue(nav.currentDestination?.id == R.id.navigation_history_orders)
    }
}
