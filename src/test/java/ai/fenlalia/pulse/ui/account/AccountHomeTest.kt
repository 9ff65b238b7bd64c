/*
 * Robolectric tests that drive MainActivity through adding a broker account, Entry's routing,
 * Home, switching accounts and Account info, with StandInServer answering the app's network calls.
 * Each test signs in through LocalUserManager and may store broker accounts with storeAccount. It
 * then launches the activity with start and polls the nav controller and views through waitFor,
 * which idles the main looper between checks so posted UI work and replies from background threads
 * get applied. StandInServer, LocalUserManager, LocalEntityManager and GlobalSessionManager are
 * singletons that outlive a test, so setUp and tearDown reset them around every test. Uncaught
 * exceptions go into crashes, so a test can assert that no background failure happened.
 */
package ai.fenlalia.pulse.ui.account

import ai.fenlalia.pulse.MainActivity
import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.manager.AlpacaManager
import ai.fenlalia.pulse.manager.GlobalSessionManager
import ai.fenlalia.pulse.manager.LocalEntityManager
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.model.LoginParam
import ai.fenlalia.pulse.model.TradeAccount
import ai.fenlalia.pulse.stubs.Call
import ai.fenlalia.pulse.ui.home.HomeViewModel
import ai.fenlalia.pulse.stubs.StandInServer
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import java.math.BigDecimal
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Add account, Entry's routes, Home, switching accounts and Account info, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AccountHomeTest {
    /**
     * Stays null in tests that never call start, such as the registerTradeAccount test, which is
     * why tearDown reaches it only through safe calls.
     */
    private var controller: ActivityController<MainActivity>? = null
    /**
     * Fails with a NullPointerException if read before start has built the controller.
     */
    private val activity get() = controller!!.get()
    private val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up on every read, so after start replaces the controller it refers to the new
     * activity's nav host.
     */
    private val nav get() = activity.findNavController(R.id.nav_host_fragment_activity_main)
    /**
     * Bottom sheets are shown on the nav host fragment's child manager, so lookups by tag go there
     * and not to the activity's manager.
     */
    private val sheets get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!.childFragmentManager

    /** Exceptions no code catches, such as a coroutine's: on a device each ends the app. */
    private val crashes = CopyOnWriteArrayList<Throwable>()
    /**
     * Read when the test instance is built, before setUp installs the collecting handler, so
     * tearDown can put the previous handler back.
     */
    private val uncaught = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun setUp() {
        // Installed before anything starts background work, so a coroutine failure during setup is
        // collected too and never kills the test thread.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        // The app's managers are reset after StandInServer starts, so no account or session cached
        // by an earlier test carries over into this one.
        StandInServer.start()
        LocalEntityManager.clearRegisteredCache()
        GlobalSessionManager.refreshSessionData()
    }

    @After
    fun tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(uncaught)
        // Resets any per-call delay a test set, before the wait below, so a refresh still in
        // flight gets its reply at once rather than after the delay.
        StandInServer.delay = { 0L }
        // A refresh still in flight would cache its account for the next test.
        controller?.let { val vm = ViewModelProvider(it.get())[HomeViewModel::class.java]; waitFor { vm.loading.value != true } }
        // Takes the activity down in reverse lifecycle order; safe calls skip this when no
        // activity was started.
        controller?.pause()?.stop()?.destroy()
        // Stored login data and the account cache are cleared only after the activity is
        // destroyed, so no screen of this test is left running against them.
        LocalUserManager.clear()
        LocalEntityManager.clearRegisteredCache()
        GlobalSessionManager.refreshSessionData()
    }

    /** Signs in through the backend stand-in; returns the user's account. */
    private fun login(id: String): String =
        runBlocking { LocalUserManager.registerOrLoginByParam(LoginParam(openId = id, name = id)) }!!.user!!.account!!

    /** A broker account on the stand-in, fetched and stored through the app's managers. */
    private fun storeAccount(key: String, live: Boolean, current: Boolean = true): TradeAccount {
        // The broker on StandInServer gets a key, a secret of the form key plus "-secret", the
        // live flag and 10000 in cash; the account number is not chosen here and is read back from
        // the fetched account.
        StandInServer.broker.addAccount(key, "$key-secret", live, BigDecimal("10000"))
        // The type string chooses the broker base URL and is stored on the account.
        val type = if (live) "LIVE" else "PAPER"
        val acc = runBlocking {
            // fetchFullAccountInfo fills in fields such as accountNumber, which the header
            // assertions compare against as "user(accountNumber)".
            AlpacaManager.fetchFullAccountInfo(GlobalSessionManager.getAlpacaBaseUrl(type),
                TradeAccount("Alpaca", accountType = type, accessKey = key, accessSecret = "$key-secret"))
        }
        // The account is registered before it can become the session's account, so that a switch
        // or remove always finds it in the registered list.
        LocalEntityManager.registerTradeAccount(ctx, acc)
        // With current = false the account is only registered, which lets tests check switching
        // and the already-added case.
        if (current) LocalEntityManager.setCurrentSessionTradeAccount(ctx, acc)
        return acc
    }

    private fun start(dest: Int) {
        // setup() runs create, start and resume; Entry then routes on asynchronously, so start
        // waits for the expected destination.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { nav.currentDestination?.id == dest }
    }

    /**
     * Polls done every 20 ms or so, idling the main looper after each sleep, and fails through
     * check once the deadline passes, naming the current destination; with the default of 10 the
     * deadline is now + 10 * 1000 = 10000 ms.
     */
    private fun waitFor(seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            // The deadline is checked before sleeping, so a condition that never turns true ends
            // in a clear failure and not an endless loop.
            check(System.currentTimeMillis() < end) { "timed out at ${nav.currentDestination?.label}" }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun view(id: Int): View {
        // A destination's views are inflated only after navigation settles, so the lookup waits
        // for the view rather than failing at once.
        waitFor { activity.findViewById<View>(id) != null }
        return activity.findViewById(id)
    }
    /**
     * Returns null while the view is absent, so a wait comparing texts can begin before the screen
     * has appeared.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id)?.text?.toString()
    /**
     * Idles the main looper after the click so work posted by the click handler has run before the
     * next step.
     */
    private fun click(id: Int) = view(id).performClick().also { ShadowLooper.idleMainLooper() }
    /**
     * Setting selectedItemId goes through the bottom navigation's selection listener, the same
     * path as a tap.
     */
    private fun tab(id: Int) { activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id }

    /** The open sheet with this tag, once its view is up. */
    private fun sheet(tag: String): View {
        // A dialog fragment's view exists only once its show transaction has run, so this waits
        // for a view and not just for the fragment.
        waitFor { (sheets.findFragmentByTag(tag) as? DialogFragment)?.view != null }
        return (sheets.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    /**
     * Presses confirm on whichever ConfirmActionBottomSheet is open, waiting for it first.
     */
    private fun confirmSheet() = sheet("ConfirmActionBottomSheet").findViewById<View>(R.id.btnConfirm).performClick()

    private fun dialogMessage(): String {
        // Waits for the latest dialog to be showing, then reads the standard AlertDialog message
        // view.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    }

    /**
     * Types both keys and presses save; the result comes back asynchronously and is checked by the
     * caller.
     */
    private fun fillKeys(key: String, secret: String) {
        activity.findViewById<EditText>(R.id.etAccessKey).setText(key)
        activity.findViewById<EditText>(R.id.etAccessSecret).setText(secret)
        click(R.id.btnSave)
    }

    @Test
    fun addAccountDetectsPaperStoresSwitchesAndGoesHome() {
        // The returned user account is the prefix of Home's header label, e.g. user "u" with
        // account "N1" shows "u(N1)".
        val user = login("home-add-paper")
        // The broker knows this key as paper with 2500 cash; the form never states the type, so
        // the stored PAPER type below must come from the keys.
        StandInServer.broker.addAccount("home-add-paper", "home-add-paper-secret", false, BigDecimal("2500"))
        start(R.id.navigation_add_account)
        // The bottom navigation is hidden on the add-account screen.
        assertEquals(View.GONE, view(R.id.nav_view).visibility)

        // the key is pasted, the secret typed, and the eye shows it
        (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("k", "home-add-paper"))
        // Both input layouts use Material's end-icon id: on the key field it pastes the clipboard,
        // on the secret field it toggles between hidden and shown.
        val endIcon = com.google.android.material.R.id.text_input_end_icon
        activity.findViewById<TextInputLayout>(R.id.tilAccessKey).findViewById<View>(endIcon).performClick()
        assertEquals("home-add-paper", text(R.id.etAccessKey))
        val secret = activity.findViewById<EditText>(R.id.etAccessSecret)
        secret.setText("home-add-paper-secret")
        // The secret starts hidden behind a password transformation; after the toggle the
        // transformation is null and the text is unchanged.
        assertTrue(secret.transformationMethod is PasswordTransformationMethod)
        activity.findViewById<TextInputLayout>(R.id.tilAccessSecret).findViewById<View>(endIcon).performClick()
        assertNull(secret.transformationMethod)
        assertEquals("home-add-paper-secret", secret.text.toString())

        // Save opens a confirm sheet, and only confirming stores the account and moves on to Home.
        click(R.id.btnSave)
        confirmSheet()
        waitFor { nav.currentDestination?.id == R.id.navigation_home }
        // single() also asserts that exactly one account was stored.
        val stored = LocalEntityManager.loadAllRegisteredTradeAccounts(ctx).single()
        assertEquals("PAPER", stored.accountType)
        assertEquals(stored.accountNumber, LocalEntityManager.getCurrentSessionTradeAccountNumber(ctx))
        waitFor { text(R.id.accountNumberLabel) == "$user(${stored.accountNumber})" }
        assertEquals("Paper | Active", text(R.id.accountSummaryLabel))
        // With a broker account the Home tab is visible, unlike the anonymous case later in this
        // class.
        assertTrue(activity.findViewById<BottomNavigationView>(R.id.nav_view).menu.findItem(R.id.navigation_home).isVisible)

        // a second account, added from Home's header, also ends on Home with nothing above it
        val second = StandInServer.broker.addAccount("home-add-second", "home-add-second-secret", false, BigDecimal("100"))
        click(R.id.switchAccountButton)
        sheet("SwitchAccountBottomSheet").findViewById<View>(R.id.btnAdd).performClick()
        // Waits for the add-account form to be on screen before typing.
        view(R.id.etAccessKey)
        fillKeys("home-add-second", "home-add-second-secret")
        confirmSheet()
        waitFor { text(R.id.accountNumberLabel) == "$user($second)" }
        assertEquals(R.id.navigation_home, nav.currentDestination?.id)
        // No back stack entry below Home shows that add-account replaced the stack instead of
        // sitting under Home.
        assertNull(nav.previousBackStackEntry)
    }

    @Test
    fun addAccountShowsFieldErrorsWrongKeysAndAlreadyAdded() {
        login("home-add-errors")
        start(R.id.navigation_add_account)
        // Saving empty fields shows an error on each layout and sends nothing.
        click(R.id.btnSave)
        assertEquals("API key ID is required", activity.findViewById<TextInputLayout>(R.id.tilAccessKey).error)
        assertEquals("API secret key is required", activity.findViewById<TextInputLayout>(R.id.tilAccessSecret).error)

        // leaving while the keys are checked ends the check quietly
        StandInServer.delay = { if (it.path == "/v2/account") 500 else 0 }
        fillKeys("home-add-errors-wrong", "nope")
        nav.navigate(R.id.navigation_account_info)
        val until = System.currentTimeMillis() + 1500
        // Used as a 1500 ms pause that still runs main-thread work, long enough for the delayed
        // reply to be handled.
        waitFor { System.currentTimeMillis() > until }
        assertTrue(crashes.toString(), crashes.isEmpty())
        // Cleared before going back so the next check answers without delay.
        StandInServer.delay = { 0L }
        nav.popBackStack()
        view(R.id.etAccessKey)

        // Wrong keys now answer at once, so the invalid-key dialog must appear.
        fillKeys("home-add-errors-wrong", "nope")
        assertEquals("The API key or secret is not valid.", dialogMessage())
        ShadowDialog.getLatestDialog().dismiss()

        // a live account already on the device: its dialog, then it is the session's account, on Home
        val live = storeAccount("home-add-errors-live", live = true, current = false)
        fillKeys("home-add-errors-live", "home-add-errors-live-secret")
        assertEquals("This broker account is already on this device; it is now the current account.", dialogMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { nav.currentDestination?.id == R.id.navigation_home }
        assertEquals(live.accountNumber, LocalEntityManager.getCurrentSessionTradeAccountNumber(ctx))
        // The count stays 1: the repeated keys made the stored account current instead of storing
        // it again.
        assertEquals(1, LocalEntityManager.loadAllRegisteredTradeAccounts(ctx).size)
        waitFor { text(R.id.accountSummaryLabel) == "Live | Active" }
    }

    @Test
    fun registerTradeAccountRejectsOnlySameIdOrNumber() {
        // Registration is refused only for a repeated number (N1) or a repeated id (I3 with N4);
        // new numbers are accepted. No activity is started here.
        assertTrue(LocalEntityManager.registerTradeAccount(ctx, TradeAccount(accountNumber = "N1")))
        assertTrue(LocalEntityManager.registerTradeAccount(ctx, TradeAccount(accountNumber = "N2")))
        assertFalse(LocalEntityManager.registerTradeAccount(ctx, TradeAccount(accountNumber = "N1")))
        assertTrue(LocalEntityManager.registerTradeAccount(ctx, TradeAccount(accountId = "I3", accountNumber = "N3")))
        assertFalse(LocalEntityManager.registerTradeAccount(ctx, TradeAccount(accountId = "I3", accountNumber = "N4")))
    }

    @Test
    fun anonymousAccountLeadsToAutoTradingAndEntryRoutesThere() {
        login("home-anon")
        start(R.id.navigation_add_account)
        // The anonymous option also goes through a confirm sheet before the session changes.
        click(R.id.btnAddAnonymous)
        confirmSheet()
        waitFor { nav.currentDestination?.id == R.id.navigation_auto_task }
        val menu = activity.findViewById<BottomNavigationView>(R.id.nav_view).menu
        // An anonymous session hides Home and history orders, leaving the auto trading tab.
        waitFor { !menu.findItem(R.id.navigation_home).isVisible }
        assertFalse(menu.findItem(R.id.navigation_history_orders).isVisible)

        // Destroying and relaunching tests that Entry itself routes a stored anonymous session to
        // auto trading; start replaces the controller, and tearDown then takes down the new one.
        controller!!.pause().stop().destroy()
        start(R.id.navigation_auto_task)
    }

    @Test
    fun homeShowsHeaderFundsAndHoldingsHidesAndRefreshes() {
        val user = login("home-funds")
        val acc = storeAccount("home-funds", live = false)
        StandInServer.broker.addAsset("KO", "Coca-Cola")
        StandInServer.broker.setLatestPrice("KO", BigDecimal("60"))
        // Buys 5 KO through the broker directly with the account's keys, bypassing the app: stock
        // 5 * 60 = 300, cash 10000 - 300 = 9700, total 10000.
        StandInServer.broker.handle(Call("POST", "paper-api.alpaca.markets", "/v2/orders", emptyMap(),
            mapOf("apca-api-key-id" to "home-funds", "apca-api-secret-key" to "home-funds-secret"),
            """{"symbol":"KO","side":"buy","type":"market","qty":"5","time_in_force":"day"}"""))
        start(R.id.navigation_home)

        waitFor { text(R.id.accountNumberLabel) == "$user(${acc.accountNumber})" }
        assertEquals("Paper | Active", text(R.id.accountSummaryLabel))
        // Amounts start masked as "****"; the hide switch reveals them and the second press at the
        // end masks them again.
        assertEquals("****", text(R.id.cashValue))
        click(R.id.switchHideStatusButton)
        // Amounts arrive after an asynchronous fetch, so the first is awaited and the rest are
        // then read directly.
        waitFor { text(R.id.stockValue) == "$300.00" }
        assertEquals("$10,000.00", text(R.id.totalAssetsValue))
        assertEquals("$9,700.00", text(R.id.cashValue))
        // The holdings row is awaited by visibility, since it is filled after the account figures.
        waitFor { activity.findViewById<View>(R.id.tvName)?.isShown == true }
        assertEquals("Coca-Cola Company (The) Common Stock", text(R.id.tvName))
        assertEquals("KO", text(R.id.tvSymbol))

        // After the price change and a refresh, stock value becomes 5 * 70 = 350, showing that
        // refresh fetches again.
        StandInServer.broker.setLatestPrice("KO", BigDecimal("70"))
        click(R.id.refreshButton)
        waitFor { text(R.id.stockValue) == "$350.00" }
        click(R.id.switchHideStatusButton)
        assertEquals("****", text(R.id.totalAssetsValue))
    }

    @Test
    fun homeShowsASubCentCryptoPriceInFull() {
        login("home-crypto")
        storeAccount("home-crypto", live = false)
        StandInServer.broker.addAsset("PEPEUSD", "Pepe", "crypto")
        // One million units at 0.0000123; both latest and average prices must show six decimal
        // places, not a value rounded to cents.
        StandInServer.broker.setLatestPrice("PEPEUSD", BigDecimal("0.0000123"))
        StandInServer.broker.handle(Call("POST", "paper-api.alpaca.markets", "/v2/orders", emptyMap(),
            mapOf("apca-api-key-id" to "home-crypto", "apca-api-secret-key" to "home-crypto-secret"),
            """{"symbol":"PEPEUSD","side":"buy","type":"market","qty":"1000000","time_in_force":"gtc"}"""))
        start(R.id.navigation_home)
        waitFor { activity.findViewById<View>(R.id.tvLatest)?.isShown == true }
        assertEquals("0.000012", text(R.id.tvLatest))
        assertEquals("0.000012", text(R.id.tvAvg))
    }

    @Test
    fun homeWithNoAccountLeadsToAddAccount() {
        login("home-none")
        // Signed in but with no broker account, so Home must not open and shows a dialog instead.
        start(R.id.navigation_add_account)
        nav.navigate(R.id.navigation_home)
        assertEquals("Add a broker account to continue.", dialogMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { nav.currentDestination?.id == R.id.navigation_add_account }
    }

    @Test
    fun switchAccountPicksRemovesAndAdds() {
        val user = login("home-switch")
        val paper = storeAccount("home-switch-paper", live = false)
        // The live account is registered second and left not current, so the paper account is
        // current at launch.
        val live = storeAccount("home-switch-live", live = true, current = false)
        start(R.id.navigation_home)
        waitFor { text(R.id.accountNumberLabel) == "$user(${paper.accountNumber})" }

        click(R.id.switchAccountButton)
        // List position 1 is expected to be the live account, registered second; picking it
        // changes the header.
        sheet("SwitchAccountBottomSheet").findViewById<ListView>(R.id.listAccounts).performItemClick(null, 1, 1)
        waitFor { text(R.id.accountNumberLabel) == "$user(${live.accountNumber})" }
        assertEquals("Live | Active", text(R.id.accountSummaryLabel))

        // the current (live) account is removed after the confirm sheet; the paper one takes over
        click(R.id.switchAccountButton)
        // Remove acts on the current account, here the live one, and only after the confirm sheet.
        sheet("SwitchAccountBottomSheet").findViewById<View>(R.id.btnRemove).performClick()
        confirmSheet()
        waitFor { text(R.id.accountNumberLabel) == "$user(${paper.accountNumber})" }
        // Only the paper account is left stored, and it becomes the session's account.
        assertEquals(listOf(paper.accountNumber), LocalEntityManager.loadAllRegisteredTradeAccounts(ctx).map { it.accountNumber })

        click(R.id.switchAccountButton)
        // The sheet's add button navigates to the add-account screen.
        sheet("SwitchAccountBottomSheet").findViewById<View>(R.id.btnAdd).performClick()
        waitFor { nav.currentDestination?.id == R.id.navigation_add_account }
    }

    @Test
    fun accountInfoShowsEnergyBuysAndLogsOut() {
        // The backend balance of 77 for this user is what Account info shows as energy.
        StandInServer.backend.setBalance(login("home-info"), 77)
        storeAccount("home-info", live = false)
        start(R.id.navigation_home)
        tab(R.id.navigation_account_info)
        waitFor { nav.currentDestination?.id == R.id.navigation_account_info }
        waitFor { text(R.id.tvEnergyValue) == "77" }

        // Buy energy opens its own screen; popping returns to Account info.
        click(R.id.btnBuyEnergy)
        waitFor { nav.currentDestination?.id == R.id.buyEnergyFragment }
        nav.popBackStack()
        waitFor { nav.currentDestination?.id == R.id.navigation_account_info }

        // Logout asks for confirmation, then clears login data and shows Login.
        click(R.id.btnLogout)
        confirmSheet()
        waitFor { nav.currentDestination?.id == R.id.loginFragment }
        assertFalse(LocalUserManager.hasLoginData())
    }

    @Test
    fun deleteAccountClearsLocalDataAndReturnsToLogin() {
        login("home-delete")
        storeAccount("home-delete", live = false)
        start(R.id.navigation_home)
        tab(R.id.navigation_account_info)
        waitFor { nav.currentDestination?.id == R.id.navigation_account_info }

        click(R.id.btnDelete)
        confirmSheet()
        // The deletion result is a dialog with its own layout, so its views are found by app ids
        // rather than through an AlertDialog.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnDone) != null }
        assertEquals("Account deleted", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDone).performClick()
        waitFor { nav.currentDestination?.id == R.id.loginFragment }
        // Deleting clears login data, every stored broker account and the current session account
        // number.
        assertFalse(LocalUserManager.hasLoginData())
        assertTrue(LocalEntityManager.loadAllRegisteredTradeAccounts(ctx).isEmpty())
        assertNull(LocalEntityManager.getCurrentSessionTradeAccountNumber(ctx))
    }
}
