/*
 * Robolectric tests for the auto trading task list, task detail, parameter updates, renewal,
 * deletion and logs, with tasks created through PulseTaskManager and seeded on
 * StandInServer.backend. signIn creates a backend user with an energy balance, logs in, and makes
 * the anonymous trade account current and registered, so the app starts on the auto trading tab;
 * startAtTaskList then picks the Tasks tab. openDetail finds a task row by its leading symbol and
 * waits until the detail has loaded. waitFor here moves the main looper's clock forward by 20 ms
 * each turn, so delayed UI work runs as well as posted work. Row contents are read by flattening
 * each item's TextViews into one string, which the assertions match by prefix or suffix.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.MainActivity
import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.manager.AutoTradeTaskParam
import ai.fenlalia.pulse.manager.GlobalSessionManager
import ai.fenlalia.pulse.manager.LocalEntityManager
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.manager.PulseTaskManager
import ai.fenlalia.pulse.model.LoginParam
import ai.fenlalia.pulse.model.TradeAccount
import ai.fenlalia.pulse.stubs.StandInServer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.slider.Slider
import com.google.android.material.tabs.TabLayout
import java.math.BigDecimal
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AutoTradingTasksTest {
    /**
     * The backend side of StandInServer, used to seed tasks and to check balances, task fields and
     * logs.
     */
    private val server = StandInServer.backend
    private val ctx get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val nav get() = activity.findNavController(R.id.nav_host_fragment_activity_main)
    private val toast get() = ShadowToast.getTextOfLatestToast()
    /**
     * Set by signIn to the backend account id, which balance and task lookups are keyed by.
     */
    private lateinit var account: String

    /** kdj_reversal's parameters at their defaults, so a fresh form holds no change. */
    private val kdj = mapOf("k_period" to "9", "d_period" to "3", "j_threshold" to "20", "stoploss" to "0.05")

    @Before
    fun setUp() {
        StandInServer.start()
        // Session data and the account cache are reset so an earlier test's current account does
        // not carry over.
        GlobalSessionManager.refreshSessionData()
        LocalEntityManager.clearRegisteredCache()
    }

    @After
    fun tearDown() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        LocalUserManager.clear()
        GlobalSessionManager.refreshSessionData()
        LocalEntityManager.clearRegisteredCache()
    }

    /** A signed-in user of its own with an anonymous session and some energy. */
    private fun signIn(email: String, energy: Long = 100) {
        // addUser returns the account id, and setBalance gives that user the energy the tasks
        // spend.
        account = server.addUser(email)
        server.setBalance(account, energy)
        // Signs in by email; !! fails the test if the login returns nothing.
        runBlocking(Dispatchers.IO) { LocalUserManager.registerOrLoginByParam(LoginParam(email = email)) }!!
        // The anonymous account becomes both current and registered, which is what routes the app
        // to auto trading on launch.
        val anon = LocalEntityManager.getAnonTradeAccount(ctx)
        LocalEntityManager.setCurrentSessionTradeAccount(ctx, anon)
        LocalEntityManager.registerTradeAccount(ctx, anon)
    }

    /**
     * Each task costs 5 energy and runs 5 days with kdj's default parameters; anonymous picks
     * whether it belongs to the anonymous session or to the current account.
     */
    private fun createTask(symbol: String, type: String = "DAILY_RUN", anonymous: Boolean = true): String =
        runBlocking(Dispatchers.IO) {
            PulseTaskManager.createAutoTradingTask(ctx, AutoTradeTaskParam(energyCost = 5, taskType = type, duration = 5,
                symbol = symbol, strategy = "kdj_reversal", params = kdj, anonymous = anonymous))
        }!!.taskId!!

    /**
     * Gives up after 15 s, naming what it waited for, the latest toast and the current screen.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; toast: $toast; at ${nav.currentDestination?.label}" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    /**
     * Collects texts depth first; buttons and edit fields are TextViews, so their texts are
     * included.
     */
    private fun texts(root: View): List<String> = when (root) {
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        is TextView -> listOf(root.text.toString())
        else -> emptyList()
    }
    /**
     * One string per child the RecyclerView has laid out, not per adapter item, so off-screen rows
     * are absent.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { texts(rv.getChildAt(it)).joinToString(" ") }
    private fun clickText(root: View, text: String) {
        val found = ArrayList<View>()
        // Matches views whose text contains the given text, ignoring case, so the first shown
        // match is clicked and hidden ones are skipped.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        found.first { it.isShown }.performClick()
        ShadowLooper.idleMainLooper()
    }
    private fun sheet(tag: String): View {
        var f: Fragment? = null
        waitFor("sheet $tag") {
            // Sheets live on the primary navigation fragment's child manager; the wait ends only
            // once the dialog is showing.
            f = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.findFragmentByTag(tag)
            (f as? DialogFragment)?.dialog?.isShowing == true
        }
        // The dialog window's decor view is returned so its buttons can be searched by text.
        return (f as DialogFragment).dialog!!.window!!.decorView
    }
    private fun clickDialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Starts the app; an anonymous session routes to the auto trading tab, then the Tasks tab is picked. */
    private fun startAtTaskList(): RecyclerView {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("auto trading") { nav.currentDestination?.id == R.id.navigation_auto_task }
        // Tab index 1 is the Tasks tab.
        view<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        waitFor("task list") { activity.findViewById<RecyclerView>(R.id.autoTaskList) != null }
        return view(R.id.autoTaskList)
    }

    private fun openDetail(symbol: String) {
        val list = startAtTaskList()
        waitFor("row $symbol") { rows(list).any { it.startsWith(symbol) } }
        // Opens the first laid-out row starting with the symbol; this relies on the row being on
        // screen.
        openDetailAt(list, rows(list).indexOfFirst { it.startsWith(symbol) })
    }

    private fun openDetailAt(list: RecyclerView, row: Int) {
        list.getChildAt(row).performClick()
        waitFor("detail") { nav.currentDestination?.id == R.id.taskDetailFragment }
        waitFor("detail loaded") {
            // The energy cost shows "—" until the detail's data arrives, so both conditions are
            // needed.
            activity.findViewById<View?>(R.id.loadingOverlay)?.visibility == View.GONE &&
                activity.findViewById<TextView?>(R.id.tvEnergyCostValue)?.text?.toString() != "—"
        }
    }

    @Test
    fun taskListShowsEachStatusPagesOnScrollAndRefreshesTheTabInView() {
        signIn("tasks-list@pulse.example", energy = 1000)
        (1..21).forEach { createTask("L$it") }
        val bt = createTask("LBT", type = "BACKTEST")
        server.seedTaskFields(bt, mapOf("status" to "FINISHED", "profitAbs" to 12.5, "profitPct" to "3.2%", "winrate" to 55))

        val list = startAtTaskList()
        // The first page holds 20 items, newest first, so L21 leads.
        waitFor("first page") { list.adapter!!.itemCount == 20 }
        assertTrue(rows(list).first(), rows(list).first().startsWith("L21 · KDJ Reversal Daily run Current P/L"))
        // Scrolling far past the end triggers loading the next page, 21 items in all.
        list.scrollBy(0, 100_000)
        waitFor("second page") { list.adapter!!.itemCount == 21 }

        // A task created elsewhere shows after the toolbar's refresh.
        createTask("LNEW")
        // A refresh reloads from the first page, so the count drops back to 20 with the new task
        // on top.
        view<MaterialToolbar>(R.id.topAppBar).menu.performIdentifierAction(R.id.action_refresh, 0)
        waitFor("refreshed") { rows(list).firstOrNull()?.startsWith("LNEW") == true }
        assertEquals(20, list.adapter!!.itemCount)

        // Finished picked while a refresh is still loading: the finished list comes.
        view<MaterialToolbar>(R.id.topAppBar).menu.performIdentifierAction(R.id.action_refresh, 0)
        clickText(view(R.id.filterToggle), "Finished")
        waitFor("finished") { list.adapter!!.itemCount == 1 && list.childCount == 1 }
        val row = rows(list).single()
        // Seeded values are formatted: profitAbs 12.5 as +$12.50, profitPct "3.2%" as +3.20%,
        // winrate 55 as 55.00%, and a missing drawdown as "-".
        assertTrue(row, row.startsWith("LBT · KDJ Reversal Backtest Total P/L Profit % +\$12.50 +3.20% Win rate Max drawdown 55.00% -"))

        // Back from the finished task's detail, the list is still the finished one.
        openDetailAt(list, 0)
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("finished list again") {
            activity.findViewById<RecyclerView?>(R.id.autoTaskList)?.let { rows(it).map { r -> r.substringBefore(" ") } } == listOf("LBT")
        }
        assertEquals(R.id.btnFinished, view<MaterialButtonToggleGroup>(R.id.filterToggle).checkedButtonId)

        // The toolbar's create button opens the create screen.
        val create = ArrayList<View>()
        // The create button is found by its content description, not by text.
        view<MaterialToolbar>(R.id.topAppBar).findViewsWithText(create, "Create task", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        create.single().performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.createAutoTradeTaskFragment, nav.currentDestination?.id)
    }

    @Test
    fun switchingAccountInTheHeaderReloadsTheTaskList() {
        signIn("tasks-switch@pulse.example")
        createTask("ANONTASK")
        // addAccount returns the paper account's number, used here as both its id and its number.
        val number = StandInServer.broker.addAccount("PK-TASKS-SWITCH", "secret-switch", live = false, cash = BigDecimal("1000"))
        val paper = TradeAccount(platform = "Alpaca", accountId = number, accountType = "PAPER", accountNumber = number,
            accessKey = "PK-TASKS-SWITCH", accessSecret = "secret-switch")
        LocalEntityManager.registerTradeAccount(ctx, paper)
        // Setting the current account directly makes the next task belong to the paper account;
        // refreshSessionData then reloads the session from storage, where the anonymous account is
        // still current.
        GlobalSessionManager.currentAccount = paper
        createTask("PAPERTASK", anonymous = false)
        GlobalSessionManager.refreshSessionData()

        val list = startAtTaskList()
        waitFor("anonymous tasks") { rows(list).map { it.substringBefore(" ") } == listOf("ANONTASK") }

        view<View>(R.id.switchAccountButton).performClick()
        val sheet = sheet("SwitchAccountBottomSheet")
        // The account number's text view is the list row itself, so its parent is the ListView and
        // its position is computed from it.
        val accounts = ArrayList<View>().also { sheet.findViewsWithText(it, number, View.FIND_VIEWS_WITH_TEXT) }.single()
        val lv = accounts.parent as ListView
        lv.performItemClick(accounts, lv.getPositionForView(accounts), 0)
        waitFor("paper tasks") { rows(list).map { it.substringBefore(" ") } == listOf("PAPERTASK") }
    }

    @Test
    fun detailShowsTheTaskItsEnergyPositionsAndPagedPulses() {
        signIn("tasks-detail@pulse.example")
        val id = createTask("DETL")
        // One position of 10 ordered and filled at 101.5.
        server.seedPositions(id, mapOf("orderId" to "o1", "orderQty" to "10", "filledQty" to "10", "avgEntryPrice" to "101.5", "createdAt" to "2025-01-02T10:00:00Z"))
        // 25 pulses alternate BUY and SELL with average price 100 + i, so pulse 0 is a buy at
        // $100.
        server.seedPulses(id, *Array(25) { i -> mapOf("id" to "p$i", "side" to if (i % 2 == 0) "BUY" else "SELL", "order_qty" to 4, "filled_qty" to 4,
            "avg_price" to 100 + i, "curr_high" to 120, "curr_low" to 90, "created_at" to "2025-01-02T10:%02d:00Z".format(i)) })

        openDetail("DETL")
        assertEquals("DETL", view<TextView>(R.id.tvSymbolValue).text.toString())
        assertEquals("KDJ Reversal", view<TextView>(R.id.tvStrategyValue).text.toString())
        // A new task shows RUNNING with its energy cost of 5.
        assertEquals("RUNNING", view<TextView>(R.id.tvTaskStatusValue).text.toString())
        assertEquals("5", view<TextView>(R.id.tvEnergyCostValue).text.toString())
        assertTrue(rows(view(R.id.rvParams)).toString(), rows(view(R.id.rvParams)).any { it.contains("K period") && it.contains("9") })

        view<View>(R.id.segPositions).performClick()
        val positions = view<RecyclerView>(R.id.rvPositions)
        waitFor("positions") { positions.childCount == 1 }
        assertEquals("Qty 10 · Filled 10", texts(positions.getChildAt(0))[0])
        assertEquals("Avg price 101.5", texts(positions.getChildAt(0))[1])

        view<View>(R.id.segPulses).performClick()
        val pulses = view<RecyclerView>(R.id.rvPulses)
        // The first page holds 20 pulses; scrolling loads the last 5, for 25 in all.
        waitFor("pulse page 0") { pulses.adapter!!.itemCount == 20 }
        val pulse = texts(pulses.getChildAt(0))
        // Text index 1 of the pulse row is skipped and not asserted.
        assertEquals(listOf("Buy", "Filled 4 · H \$120 / L \$90", "\$100"), listOf(pulse[0], pulse[2], pulse[3]))
        pulses.scrollBy(0, 100_000)
        waitFor("pulse page 1") { pulses.adapter!!.itemCount == 25 }
    }

    /** Types a new K period into its input sheet, then picks Update and confirms. */
    private fun editKPeriodAndUpdate(value: String) {
        val params = view<RecyclerView>(R.id.rvParams)
        // Clicks the laid-out parameter row that mentions K period.
        params.getChildAt(rows(params).indexOfFirst { it.contains("K period") }).performClick()
        val input = sheet("ParamInputBottomSheet")
        input.findViewById<EditText>(R.id.etNumber).setText(value)
        input.findViewById<View>(R.id.btnConfirm).performClick()
        ShadowLooper.idleMainLooper()
        view<View>(R.id.btnApplyParams).performClick()
        clickText(sheet("SimpleActionBottomSheet"), "Update this task's parameters")
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun updateSendsTheEditedParameterOnceAndReportsNoChangeAndFailure() {
        signIn("tasks-update@pulse.example")
        val id = createTask("UPDT")
        openDetail("UPDT")

        // Update with no edited parameter sends nothing and shows a no-change toast.
        view<View>(R.id.btnApplyParams).performClick()
        clickText(sheet("SimpleActionBottomSheet"), "Update this task's parameters")
        assertEquals("No parameter has changed", toast)

        editKPeriodAndUpdate("12")
        waitFor("updated") { toast == "Parameters updated" }
        // The backend stores the edited value as a string under taskInfo.
        assertEquals("12", server.tasksOf(account).single().getAsJsonObject("taskInfo").get("k_period").asString)

        // Leaving and coming back to the screen does not send it again.
        controller.pause().stop()
        controller.start().resume()
        waitFor("idle") { view<View>(R.id.loadingOverlay).visibility == View.GONE }
        assertEquals(1, server.logsOf(id).count { it.contains("Task updated") })

        // The server refuses an update once the task stopped.
        server.seedTaskFields(id, mapOf("status" to "FINISHED"))
        editKPeriodAndUpdate("13")
        waitFor("refused") { toast == "System error, please try again" }
    }

    @Test
    fun applyToBacktestOpensTheCreateScreenWithThePresets() {
        signIn("tasks-apply@pulse.example")
        val id = createTask("APLY")
        // the server holds an AI plugin's settings as an object
        server.seedTaskFields(id, mapOf("taskInfo" to kdj + ("ai_trend" to mapOf("window" to "5"))))
        openDetail("APLY")

        view<View>(R.id.btnApplyParams).performClick()
        clickText(sheet("SimpleActionBottomSheet"), "Apply to a backtest")
        waitFor("create screen") { nav.currentDestination?.id == R.id.createAutoTradeTaskFragment }
        val args = nav.currentBackStackEntry!!.arguments!!
        assertEquals("APLY", args.getString("preset_symbol"))
        assertEquals("kdj_reversal", args.getString("preset_algo_key"))
        assertEquals("BACKTEST", args.getString("preset_task_type"))
        // A backtest preset gets 30 days, whatever the task's own duration.
        assertEquals(30, args.getInt("preset_duration_days"))
        assertTrue(args.getString("preset_params_json")!!.contains("\"k_period\":\"9\""))
        // The nested object is passed on as a JSON object, so getString returns its JSON text.
        assertEquals("""{"window":"5"}""", JSONObject(args.getString("preset_params_json")!!).getString("ai_trend"))
    }

    @Test
    fun renewalSpendsTheSheetsCostOnceAndFailsWhenEnergyIsShort() {
        // 20 energy: creating the task spends 5, leaving 15.
        signIn("tasks-renew@pulse.example", energy = 20)
        val id = createTask("RENW")
        openDetail("RENW")

        view<View>(R.id.btnRenewal).performClick()
        val renew = sheet("RenewalBottomSheet")
        // Slider value 3 makes the sheet's cost 3.
        renew.findViewById<Slider>(R.id.slider).value = 3f
        assertEquals("3", renew.findViewById<TextView>(R.id.tvEnergyValue).text.toString())
        clickText(renew, "Confirm")
        waitFor("renewed") { toast == "Task renewed" }
        // Renewing adds the sheet's cost to the task: energy cost 5 + 3 = 8, balance 20 - 5 - 3 =
        // 12, once only.
        waitFor("energy spent") { view<TextView>(R.id.tvEnergyCostValue).text.toString() == "8" }
        assertEquals(12L, server.balanceOf(account))
        assertEquals(1, server.logsOf(id).count { it.contains("Task renewed") })

        server.setBalance(account, 0)
        view<View>(R.id.btnRenewal).performClick()
        clickText(sheet("RenewalBottomSheet"), "Confirm")
        waitFor("refused") { toast == "System error, please try again" }
        // With no energy left, renewal is refused and the duration stays at 5 + 3 = 8 days.
        assertEquals(8, server.tasksOf(account).single().get("duration").asInt)
    }

    @Test
    fun deleteAsksThenDeletesAndGoesBack() {
        signIn("tasks-delete@pulse.example")
        createTask("DELT")
        openDetail("DELT")

        view<View>(R.id.btnDelete).performClick()
        clickText(sheet("ConfirmActionBottomSheet"), "Remove")
        // After Remove is confirmed, the deletion is reported in an AlertDialog whose positive
        // button leads back to auto trading.
        waitFor("deleted dialog") { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE)
        assertEquals(R.id.navigation_auto_task, nav.currentDestination?.id)
        // The backend keeps the task with status DELETED rather than dropping it.
        assertEquals("DELETED", server.tasksOf(account).single().get("status").asString)
    }

    @Test
    fun withoutLoginTheTaskTabsGoToLogin() {
        signIn("tasks-nologin@pulse.example")
        createTask("NOLG")
        openDetail("NOLG")

        // With login data cleared, the next detail request that needs a login sends the user to
        // Login.
        LocalUserManager.clear()
        view<View>(R.id.segPositions).performClick()
        waitFor("login") { nav.currentDestination?.id == R.id.loginFragment }
    }

    @Test
    fun logsShowTheTaskLinesAndAHyperoptReportInTheWebView() {
        signIn("tasks-logs@pulse.example")
        createTask("LOGS")
        openDetail("LOGS")
        view<View>(R.id.btnLogs).performClick()
        waitFor("logs") { nav.currentDestination?.id == R.id.taskLogsFragment }
        waitFor("log lines") { activity.findViewById<RecyclerView?>(R.id.rvLogs)?.childCount == 1 }
        val logs = view<RecyclerView>(R.id.rvLogs)
        // A daily task's log holds its creation line, and the notice is shown.
        assertTrue(rows(logs).single(), rows(logs).single().endsWith("Task created: DAILY_RUN LOGS kdj_reversal, 5 days, energy 5"))
        assertEquals(View.VISIBLE, view<View>(R.id.notice).visibility)
        // The activity is destroyed so openDetail can start a fresh one for the hyperopt task.
        controller.pause().stop().destroy()

        val hyper = createTask("HYPR", type = "HYPEROPT")
        server.seedHyperoptResult(hyper, "Best epoch 3 <k_period=12> & done", mapOf("k_period" to "12"))
        openDetail("HYPR")
        view<View>(R.id.btnLogs).performClick()
        waitFor("report") { activity.findViewById<View?>(R.id.webLog)?.visibility == View.VISIBLE }
        val html = shadowOf(view<WebView>(R.id.webLog)).lastLoadDataWithBaseURL.data
        // A hyperopt task shows its report in the web view, HTML-escaped inside pre, with the log
        // list hidden.
        assertTrue(html, html.contains("<pre>Best epoch 3 &lt;k_period=12&gt; &amp; done</pre>"))
        assertEquals(View.GONE, view<View>(R.id.rvLogs).visibility)
    }
}
