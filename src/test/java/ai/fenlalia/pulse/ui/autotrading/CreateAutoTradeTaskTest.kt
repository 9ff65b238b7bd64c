/*
 * Robolectric tests that drive the auto-trade task creation form end to end and then check the
 * task the StandInServer backend recorded. Each test launches MainActivity through start, signs a
 * user in through LocalUserManager, and opens CreateAutoTradeTaskFragment by navigation or from
 * another screen. It then works the form's views, bottom sheets and dialogs through the helpers
 * below, which idle the main looper after each tap so posted work runs. StandInServer,
 * LocalUserManager and LocalEntityManager are process-wide singletons, so setUp and tearDown reset
 * them around every test. Tests that stay signed out until the form is open call start before
 * signIn, while anonymous-session tests sign in first so the app routes straight to auto trading.
 */
package ai.fenlalia.pulse.ui.autotrading

import ai.fenlalia.pulse.MainActivity
import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.manager.LocalEntityManager
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.model.LoginData
import ai.fenlalia.pulse.model.LoginParam
import ai.fenlalia.pulse.model.LoginUserData
import ai.fenlalia.pulse.stubs.StandInServer
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.webkit.WebView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.json.JSONObject
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CreateAutoTradeTaskTest {

    /**
     * Both fields are set only by start, so every test must call start before openCreate, current
     * or any navigation check.
     */
    private lateinit var activity: MainActivity
    private lateinit var nav: NavController

    @Before
    fun setUp() {
        // The backend must be running before any sign-in. The user and trade-account caches are
        // wiped so no session carries over from an earlier test.
        StandInServer.start()
        LocalUserManager.clear()
        LocalEntityManager.clearRegisteredCache()
    }

    @After
    fun tearDown() {
        // Clears the same singletons again so a failed test leaves no signed-in state behind. The
        // backend itself is not stopped here.
        LocalUserManager.clear()
        LocalEntityManager.clearRegisteredCache()
    }

    /** Signed out, the entry screen routes to Login; an anonymous session goes to auto trading. */
    private fun start(at: Int) {
        // setup() runs the activity through create, start and resume, so its layout and nav host
        // exist when this returns.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        nav = activity.findNavController(R.id.nav_host_fragment_activity_main)
        // The first routing happens through posted work, so it is polled rather than read at once.
        // With no session the app lands on Login, and with an anonymous session it lands on auto
        // trading.
        waitFor { nav.currentDestination?.id == at }
    }

    /**
     * Polls cond every 20 ms, idling the main looper each time so coroutine results and UI
     * callbacks posted to it run. If cond is already true it returns without idling. After the
     * deadline (8 s by default) cond is checked once more and a false result fails the test.
     */
    private fun waitFor(ms: Long = 8_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!cond() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue("condition not met in time", cond())
    }

    /** A user of the stand-in with an energy balance, signed in through the app's manager. */
    private fun signIn(email: String, energy: Long, anonymous: Boolean = false): String {
        // addUser returns the backend's account key for this user. Tests pass that key to
        // setBalance, tasksOf and balanceOf to set up energy and read results.
        val account = StandInServer.backend.addUser(email)
        StandInServer.backend.setBalance(account, energy)
        // runBlocking makes the login finish before the test goes on, so the stored token is ready
        // for later requests.
        runBlocking { LocalUserManager.registerOrLoginByParam(LoginParam(email = email)) }
        // For an anonymous session, the anonymous trade account is registered and made the current
        // one. Both calls get the application context.
        if (anonymous) LocalEntityManager.getAnonTradeAccount(activityContext).let {
            LocalEntityManager.registerTradeAccount(activityContext, it)
            LocalEntityManager.setCurrentSessionTradeAccount(activityContext, it)
        }
        return account
    }

    /**
     * Despite its name, this is the application context, and it is re-read on each access.
     */
    private val activityContext get() = RuntimeEnvironment.getApplication()

    private fun current(): Fragment {
        // The nav host's primaryNavigationFragment is the fragment of the current destination. The
        // !! fails if no destination fragment has been committed yet.
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    private fun openCreate(args: Bundle? = null): CreateAutoTradeTaskFragment {
        // args carries the preset_* keys some tests use to prefill the form. Idling commits the
        // fragment transaction so the cast and _binding can be used at once.
        nav.navigate(R.id.createAutoTradeTaskFragment, args)
        ShadowLooper.idleMainLooper()
        return current() as CreateAutoTradeTaskFragment
    }

    /**
     * Collects text depth-first from every TextView under this view, including EditTexts and
     * buttons, since they extend TextView.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** Taps the list row that shows [text]. */
    private fun RecyclerView.clickRow(text: String) {
        // Only attached children, meaning rows already laid out on screen, are searched. first
        // throws if none of them shows the text, and idling after the click runs whatever sheet or
        // dialog it opens.
        ShadowLooper.idleMainLooper()
        (0 until childCount).map { getChildAt(it) }.first { text in it.texts() }.performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Looks up a sheet or dialog by tag among this fragment's child fragments. The !! fails the
     * test if it was not shown.
     */
    private fun Fragment.child(tag: String): Fragment = childFragmentManager.findFragmentByTag(tag)!!

    private fun pickOption(f: Fragment, text: String) {
        ShadowLooper.idleMainLooper()
        val list = f.child("SingleChoiceBottomSheet").requireView().findViewById<ListView>(R.id.listOptions)
        // Items are compared by equality with text, so the adapter must hold the label strings
        // themselves. performItemClick with a null view and id 0 still fires the list's item
        // listener at position i.
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it) == text }
        list.performItemClick(null, i, 0)
        ShadowLooper.idleMainLooper()
    }

    private fun editParam(owner: Fragment, rows: RecyclerView, name: String, value: String? = null): Fragment {
        rows.clickRow(name)
        // A parameter sheet opened from the form is tagged ParamInputBottomSheet.TAG, while one
        // opened from inside another ParamInputBottomSheet has "_CHILD" appended. With value null
        // the number field keeps its default.
        val sheet = owner.child(ParamInputBottomSheet.TAG + if (owner is ParamInputBottomSheet) "_CHILD" else "")
        value?.let { sheet.requireView().findViewById<EditText>(R.id.etNumber).setText(it) }
        return sheet
    }

    private fun confirm(sheet: Fragment) {
        // The sheet is handed back by editParam, so a caller can set more fields before
        // confirming.
        sheet.requireView().findViewById<View>(R.id.btnConfirm).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun taskOf(account: String): JsonObject {
        // Waits for the async create request to land. single() then fails if the backend holds
        // anything other than exactly one task for the account.
        waitFor { StandInServer.backend.tasksOf(account).isNotEmpty() }
        return StandInServer.backend.tasksOf(account).single()
    }

    @Test
    fun createTaskFromAnEmptyFormReachesTheServerAndLeaves() {
        start(R.id.loginFragment)
        val account = signIn("create-job@pulse.example", 100)
        val f = openCreate()
        val b = f._binding!!
        // The energy panel loads the balance asynchronously, so later cost checks wait until it
        // shows the seeded 100.
        waitFor { b.includeEnergy.tvEnergyValue.text == "100" }

        // Entered in lower case, yet the server receives "AAPL".
        b.etSymbol.setText("aapl")
        b.btnPickAlgorithm.performClick()
        ShadowLooper.idleMainLooper()
        f.child(AlgorithmSelectionDialogFragment.TAG).requireView().findViewById<RecyclerView>(R.id.recyclerView).clickRow("Momentum")
        assertEquals("Momentum", b.etAlgorithm.text.toString())
        confirm(editParam(f, b.rvParams, "Lookback", "21"))
        // Progress 9 is a 10-day duration, matching the duration of 10 sent below. At one energy
        // per day this costs 10, which takes the balance from 100 to 90.
        b.seekDuration.progress = 9
        assertEquals("Estimated cost: 10 energy", b.tvEnergyEst.text.toString())

        // An AI plugin the algorithm offers, with its sector
        b.btnAddAiPlugin.performClick()
        ShadowLooper.idleMainLooper()
        pickOption(f, "AI sentiment")
        val edit = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val form = edit.window!!.decorView as ViewGroup
        // Spinner position 1 is the sector that shows as "Finance" in the plugin row and is sent
        // as ai_sector_key "finance".
        form.findViewsOf<Spinner>().single().setSelection(1)
        form.findViewsOf<EditText>().single().setText("0.8")
        edit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(b.rvAiPlugins.getChildAt(0).texts().any { it.contains("Threshold=0.8") && it.contains("Finance") })

        b.btnCreate.performClick()
        // Creation is asynchronous, and success is reported by a dialog whose title is "Success".
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvTitle)?.text == "Success" }

        val task = taskOf(account)
        assertEquals("AAPL", task["symbol"].asString)
        assertEquals("momentum", task["strategy"].asString)
        assertEquals("BACKTEST", task["taskType"].asString)
        assertEquals(10, task["duration"].asInt)
        val info = task["taskInfo"].asJsonObject
        assertEquals("21", info["lookback"].asString)
        // The threshold was never edited, so this is the algorithm's default value sent as-is.
        assertEquals("0.02", info["threshold"].asString)
        assertEquals("true", info["ai_sentiment_enable"].asString)
        // The plugin's settings travel as a JSON string inside taskInfo, so they are parsed a
        // second time.
        val plugin = com.google.gson.JsonParser.parseString(info["ai_sentiment"].asString).asJsonObject
        assertEquals("0.8", plugin["threshold"].asString)
        assertEquals("finance", plugin["ai_sector_key"].asString)
        assertEquals(90L, StandInServer.backend.balanceOf(account))

        // Done pops back to the destination the form was opened over, which is Login here.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDone).performClick()
        waitFor { nav.currentDestination?.id == R.id.loginFragment }
    }

    @Test
    fun presetsFillTheFormAndAHyperoptCarriesItsRanges() {
        start(R.id.loginFragment)
        val account = signIn("create-preset@pulse.example", 50)
        // As the task detail's Apply to HyperOpt sends them
        val f = openCreate(bundleOf(
            "preset_symbol" to "NVDA", "preset_algo_key" to "ma_crossover", "preset_task_type" to "HYPEROPT",
            "preset_params_json" to JSONObject(mapOf("fast_period" to "15", "ma_type" to "ema", "ema_smoothing" to "3.0",
                "fast_period_min" to "8", "fast_period_max" to "18", "hyperopt_loss" to "SharpeHyperOptLoss", "epochs" to "200",
                "ai_trend_enable" to "true", "ai_trend" to "{\"lookback\":\"30\"}")).toString(),
            "preset_duration_days" to 5))
        val b = f._binding!!
        // Idles so the preset arguments are applied to the form before it is read.
        ShadowLooper.idleMainLooper()
        assertEquals("NVDA", b.etSymbol.text.toString())
        assertEquals("HyperOpt", b.etTaskType.text.toString())
        assertEquals(View.VISIBLE, b.groupHyperOpt.visibility)
        // Keys such as HYPEROPT, SharpeHyperOptLoss and ema are shown by their labels, while the
        // server still gets the keys.
        assertEquals("Sharpe ratio", b.etHyperLoss.text.toString())
        assertEquals("Epochs: 200", b.tvEpochsDesc.text.toString())
        assertTrue(b.rvParams.all().filterIsInstance<TextView>().map { it.text.toString() }.containsAll(listOf("15", "Exponential")))
        assertTrue("Lookback=30" in b.rvAiPlugins.texts())

        b.btnCreate.performClick()
        val task = taskOf(account)
        assertEquals("HYPEROPT", task["taskType"].asString)
        assertEquals(5, task["duration"].asInt)
        val info = task["taskInfo"].asJsonObject
        // slow_period_min/max, minTrades and workers were not in the preset but are sent anyway,
        // so the form fills in its defaults. The duration of 5 comes from preset_duration_days.
        mapOf("fast_period" to "15", "ma_type" to "ema", "ema_smoothing" to "3.0", "fast_period_min" to "8", "fast_period_max" to "18",
            "slow_period_min" to "20", "slow_period_max" to "100", "hyperopt_loss" to "SharpeHyperOptLoss", "epochs" to "200",
            "minTrades" to "10", "workers" to "1", "ai_trend_enable" to "true").forEach { (k, v) -> assertEquals(k, v, info[k].asString) }
    }

    @Test
    fun createRefusedWithoutLoginEnergyOrServer() {
        start(R.id.loginFragment)
        // Not logged in: to Login
        var f = openCreate(bundleOf("preset_symbol" to "MSFT"))
        f._binding!!.btnCreate.performClick()
        waitFor { nav.currentDestination?.id == R.id.loginFragment }

        // The server refuses (a token it never issued): failure toast, still on the form
        val account = signIn("create-errors@pulse.example", 100)
        // Keeps the session but swaps in a token the backend never issued, so the create request
        // is refused.
        LocalUserManager.saveLoginData(LocalUserManager.loadLoginDataFromPrefs()!!.copy(token = "not-a-token"))
        f = openCreate(bundleOf("preset_symbol" to "MSFT"))
        f._binding!!.btnCreate.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "The task could not be created" }
        assertEquals(R.id.createAutoTradeTaskFragment, nav.currentDestination?.id)
        // After the failure the button is enabled again, so the user can retry from the same form.
        assertTrue(f._binding!!.btnCreate.isEnabled)

        // Energy short (30 days cost 30): nothing is created, the dialog leads to buying energy
        StandInServer.backend.setBalance(account, 3)
        f._binding!!.btnCreate.performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Not enough energy for this task.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("3", f._binding!!.includeEnergy.tvEnergyValue.text.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { nav.currentDestination?.id == R.id.buyEnergyFragment }
        // The energy check stops creation before any request, so the backend holds no task.
        assertTrue(StandInServer.backend.tasksOf(account).isEmpty())
    }

    @Test
    fun anonymousPickersAndNestedParamsInACommaLocale() {
        val saved = Locale.getDefault()
        // The German locale writes decimals with a comma. The task must still carry "2.5" and
        // "0.050", so the values are locale-independent. finally restores the default for other
        // tests.
        Locale.setDefault(Locale.GERMANY)
        try {
            val account = signIn("create-anon@pulse.example", 50, anonymous = true)
            start(R.id.navigation_auto_task)
            // Empty, from the auto-trading toolbar
            activity.findViewById<View>(R.id.topAppBar).all().filterIsInstance<ImageButton>().first().performClick()
            waitFor { current() is CreateAutoTradeTaskFragment }
            val f = current() as CreateAutoTradeTaskFragment
            val b = f._binding!!
            waitFor { b.includeEnergy.tvEnergyValue.text == "50" }
            b.etSymbol.setText("PLTR")

            // No daily run for an anonymous session
            b.btnPickTaskType.performClick()
            ShadowLooper.idleMainLooper()
            val list = f.child("SingleChoiceBottomSheet").requireView().findViewById<ListView>(R.id.listOptions)
            // The anonymous session gets only two task types.
            assertEquals(listOf("Backtest", "HyperOpt"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
            pickOption(f, "Backtest")

            // A child of the chosen option, edited in a nested sheet, reaches the form
            val sheet = editParam(f, b.rvParams, "Average type")
            // Position 1 selects the option sent as ma_type "ema", which brings up its child
            // parameter, Smoothing.
            sheet.requireView().findViewById<Spinner>(R.id.spinnerOptions).setSelection(1)
            ShadowLooper.idleMainLooper()
            val child = editParam(sheet, sheet.requireView().findViewById(R.id.rvComplexParams), "Smoothing", "2.5")
            // The child sheet is confirmed before its parent so the parent's value includes it
            // when it passes to the form.
            confirm(child)
            confirm(sheet)
            // Confirmed without editing, so the default stop loss is sent.
            confirm(editParam(f, b.rvParams, "Stop loss"))
            b.seekDuration.progress = 1
            b.btnCreate.performClick()

            val task = taskOf(account)
            // The task is filed under the anonymous trade account, not the signed-in user's.
            assertEquals("ANONYMOUS", task["tradeAccount"].asString)
            val info = task["taskInfo"].asJsonObject
            assertEquals("ema", info["ma_type"].asString)
            assertEquals("2.5", info["ema_smoothing"].asString)
            assertEquals("0.050", info["stoploss"].asString)
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun algorithmSearchAndIntroduction() {
        start(R.id.loginFragment)
        // A zero balance does not block browsing algorithms.
        signIn("create-intro@pulse.example", 0)
        val f = openCreate()
        f._binding!!.etAlgorithm.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = f.child(AlgorithmSelectionDialogFragment.TAG).requireView()
        dialog.findViewById<EditText>(R.id.etSearch).setText("boll")
        val rv = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        // The list is diffed off the main thread
        waitFor { rv.adapter!!.itemCount == 1 }
        ShadowLooper.idleMainLooper()
        rv.getChildAt(0).findViewById<View>(R.id.btnInfo).performClick()

        // Robolectric records the intent instead of starting the activity, so the intro screen is
        // built from it by hand.
        val intent = shadowOf(activity).nextStartedActivity
        val intro = Robolectric.buildActivity(AlgorithmIntroActivity::class.java, intent).setup().get()
        val web = intro.findViewById<WebView>(R.id.webView)
        assertEquals("Algorithm introduction", intro.findViewById<MaterialToolbar>(R.id.topAppBar).title.toString())
        // The English page for the matched algorithm is loaded from the app assets.
        assertEquals("file:///android_asset/algorithms/en/bollinger_band.html", shadowOf(web).lastLoadedUrl)
        assertTrue(intro.assets.open("algorithms/en/bollinger_band.html").bufferedReader().readText().contains("Bollinger Bands"))
        // The toolbar's only ImageButton closes the intro screen.
        intro.findViewById<View>(R.id.topAppBar).all().filterIsInstance<ImageButton>().single().performClick()
        assertTrue(intro.isFinishing)
    }

    @Test
    fun templateLibraryFiltersPagesRefreshesAndFillsTheForm() {
        // Template i has profit i and a drawdown of 0.25 only from i = 21 up, so EN21 alone counts
        // as high risk. Its lookback is 30 + i, so EN22 carries 52.
        fun tpl(i: Int) = mapOf("template_key" to "tpl-energy-$i", "market" to "US", "symbol" to "EN$i", "strategy" to "momentum",
            "timeframe" to "1d", "sector" to "energy", "profit_total_pct" to i, "max_drawdown" to if (i >= 21) 0.25 else 0.05,
            "params_json" to "{\"lookback\":${30 + i}}")
        StandInServer.backend.seedTemplates(*(1..21).map(::tpl).toTypedArray())
        signIn("templates@pulse.example", 10, anonymous = true)
        start(R.id.navigation_auto_task)
        // The template library is a child fragment inside the auto-trading screen.
        val lib = current().childFragmentManager.fragments.filterIsInstance<TemplateLibraryFragment>().single()
        val v = lib.requireView()
        val list = v.findViewById<RecyclerView>(R.id.templateList)
        // Reads the adapter's full current list, not just the rows on screen.
        fun symbols() = (list.adapter as TemplateAdapter).currentList.map { it.symbol }
        // Scrolls to the top first so the view holder for position 0 is bound.
        fun row0(): View {
            list.scrollToPosition(0)
            ShadowLooper.idleMainLooper()
            return list.findViewHolderForAdapterPosition(0)!!.itemView
        }

        v.findViewById<View>(R.id.btnFilterSector).performClick()
        pickOption(lib, "Energy")
        v.findViewById<View>(R.id.btnFilterSort).performClick()
        pickOption(lib, "Profit")
        // Sorted by profit, the first load holds twenty templates, from EN21 down to EN2.
        // Scrolling past the end loads EN1, for 21 in all.
        waitFor { symbols() == (21 downTo 2).map { "EN$it" } }
        // No auto task for an anonymous session
        assertEquals(View.GONE, row0().findViewById<View>(R.id.btnAutoTask).visibility)
        list.scrollBy(0, 100_000)
        waitFor { symbols().size == 21 }
        v.findViewById<View>(R.id.btnFilterRisk).performClick()
        pickOption(lib, "High")
        waitFor { symbols() == listOf("EN21") }

        // The toolbar's refresh reloads the tab
        StandInServer.backend.seedTemplates(tpl(22))
        activity.findViewById<MaterialToolbar>(R.id.topAppBar).menu.performIdentifierAction(R.id.action_refresh, 0)
        waitFor { symbols() == listOf("EN22", "EN21") }

        // Backtest on the top row (EN22) opens the form filled from that template: symbol EN22,
        // momentum, lookback 30 + 22 = 52, and a 30-day duration.
        row0().findViewById<View>(R.id.btnBacktest).performClick()
        waitFor { current() is CreateAutoTradeTaskFragment }
        val b = (current() as CreateAutoTradeTaskFragment)._binding!!
        assertEquals("EN22", b.etSymbol.text.toString())
        assertEquals("Momentum", b.etAlgorithm.text.toString())
        assertEquals("Backtest", b.etTaskType.text.toString())
        assertEquals("30 days", b.tvDurationDesc.text.toString())
        assertTrue(b.rvParams.getChildAt(1).texts().containsAll(listOf("Lookback", "52")))
    }

    /**
     * Returns the view itself followed by all its descendants in depth-first order.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /**
     * The reified type lets the caller pick a view class, as with the single Spinner and EditText
     * in the plugin dialog.
     */
    private inline fun <reified T : View> ViewGroup.findViewsOf(): List<T> = all().filterIsInstance<T>()
}
