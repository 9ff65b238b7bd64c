/*
 * Drives the Buy energy screen end to end under Robolectric against StandInServer.backend. Each
 * test starts MainActivity, signs a user in through LocalUserManager, sets that account's balance
 * at the backend, opens Buy energy, and taps a product and a payment method. PayTask and
 * PaymentSheet answer with whatever nextResult the test set beforehand. In the paid cases, the
 * backend's lastOrderId and markPaid play the provider's confirmation, and the screen must show
 * the success sheet and read the balance again only after OK. setUp and signOut reset the server,
 * the user, both canned results and the OkHttp log handler; openBuyEnergy must run before the
 * other helpers, which read main and account.
 */
package ai.fenlalia.pulse.ui.energy

import ai.fenlalia.pulse.MainActivity
import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.model.LoginParam
import ai.fenlalia.pulse.pay.PayPalWebActivity
import ai.fenlalia.pulse.stubs.StandInServer
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alipay.sdk.app.PayTask
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import java.util.concurrent.TimeUnit
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BuyEnergyTest {

    /**
     * A getter, so each use reads StandInServer.backend after setUp's start() has run, rather than
     * a value fixed when the instance was made.
     */
    private val backend get() = StandInServer.backend
    private lateinit var main: ActivityController<MainActivity>
    /**
     * Set only when openBuyEnergy gets a user, so the signed-out test must not reach helpers that
     * read it.
     */
    private lateinit var account: String

    /** What OkHttp's logger writes while a test runs. */
    private val httpLog = mutableListOf<String>()
    /**
     * publish can run on OkHttp's threads, so both it and logHoldsNoOrderData lock httpLog; only
     * the unformatted message is kept.
     */
    private val logHandler = object : java.util.logging.Handler() {
        override fun publish(r: LogRecord) { synchronized(httpLog) { httpLog += r.message } }
        override fun flush() {}
        override fun close() {}
    }

    @Before
    fun setUp() {
        StandInServer.start()
        LocalUserManager.clear()
        // With both results null, a tap made without setting one gets null, which the Alipay and
        // Stripe tests expect to end in "Payment cancelled".
        PayTask.nextResult = null
        PaymentSheet.nextResult = null
        Logger.getLogger(OkHttpClient::class.java.name).addHandler(logHandler)
    }

    /** The signed-in user lives on in LocalUserManager's memory: none is left for the next test. */
    @After
    fun signOut() {
        Logger.getLogger(OkHttpClient::class.java.name).removeHandler(logHandler)
        LocalUserManager.clear()
    }

    /** The payment calls were logged, but none of the order data they carried. */
    private fun logHoldsNoOrderData(host: String) = synchronized(httpLog) {
        // The failure message is the whole log; an empty log fails as well, since any is then
        // false.
        assertTrue(httpLog.toString(), httpLog.any { host in it } && httpLog.none { "tenantId" in it || "orderId" in it || "orderString" in it })
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        // Polls every 20 ms, idling the main looper each round so that work posted from OkHttp
        // callbacks reaches the UI; after 10 s, check throws IllegalStateException naming what.
        val deadline = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun text(id: Int) = main.get().findViewById<TextView>(id)?.text?.toString()
    /**
     * Only the latest toast counts, so a test expecting one text twice must reset ShadowToast in
     * between, or the second wait passes on the old toast.
     */
    private fun toastIs(expected: String) = waitFor("toast '$expected'") { ShadowToast.getTextOfLatestToast() == expected }

    /** Starts the app, signs [user] in (none: stays signed out) with [balance] energy, opens Buy energy. */
    private fun openBuyEnergy(user: String?, balance: Long = 5) {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val nav = main.get().findNavController(R.id.nav_host_fragment_activity_main)
        waitFor("login screen") { nav.currentDestination?.id == R.id.loginFragment }
        if (user != null) {
            // The suspend login runs on this thread, and each !! fails the test if no user or
            // account comes back; the account is the backend's key for balance and orders.
            account = runBlocking { LocalUserManager.registerOrLoginByParam(LoginParam(openId = user)) }!!.user!!.account!!
            backend.setBalance(account, balance)
        }
        nav.navigate(R.id.action_accountInfo_to_buyEnergy)
        // Signed out, the screen shows "0" whatever balance was passed.
        waitFor("balance") { text(R.id.pointsValue) == if (user != null) "$balance" else "0" }
    }

    /** Taps the first product (30 energy, sku "base") and then [method] in the payment method dialog. */
    private fun choose(method: Int) {
        main.get().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        // The method is looked up in the latest dialog, which is the one the product tap just
        // opened.
        ShadowDialog.getLatestDialog().findViewById<View>(method).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Without this package, the Alipay button ends in "Alipay is not installed", as the
     * refused-order test checks first.
     */
    private fun installAlipay() = shadowOf(main.get().packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })

    /** What the provider's confirmation does at the backend: the order just created is paid. */
    private fun markOrderPaid(): String {
        // Order creation is asynchronous, so the id is awaited before markPaid.
        waitFor("order") { backend.lastOrderId(account) != null }
        return backend.lastOrderId(account)!!.also { backend.markPaid(it) }
    }

    /** The provider answers paid and the backend's order is paid: 5 + 30 energy after OK. */
    private fun paysWith(method: Int, orderPrefix: String) {
        choose(method)
        // The prefix shows which provider created the order: "AL" for Alipay, "pi_" for Stripe.
        assertTrue(markOrderPaid().startsWith(orderPrefix))
        // 5 starting energy plus the first product's 30.
        okOnSuccessSheetShows(35)
    }

    /** The success sheet comes up with the balance not yet read again; OK reads it. */
    private fun okOnSuccessSheetShows(balance: Long) {
        // The method dialog is a dialog too, so the wait is for one holding btnDone. The "5" check
        // proves the balance is not read again before OK; after OK it must match the backend.
        waitFor("success sheet") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnDone) != null }
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        assertEquals("Payment finished", sheet.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("5", text(R.id.pointsValue))
        sheet.findViewById<View>(R.id.btnDone).performClick()
        waitFor("balance $balance") { text(R.id.pointsValue) == "$balance" }
        assertEquals(balance, backend.balanceOf(account))
    }

    /**
     * Pays with PayPal up to PayPal's page, where [onPage] acts, then comes back through the return URL
     * PayPal redirects to, which the page handles unless a capture already began.
     */
    private fun payPalReturns(approved: Boolean, returnHandled: Boolean = true, onPage: (WebView, String) -> Unit = { _, _ -> }): PayPalWebActivity {
        choose(R.id.btnPayPal)
        var started: Intent? = null
        // Robolectric does not start the PayPal activity; its Intent is kept from
        // nextStartedActivity, which hands each intent out once, and the activity is then built by
        // hand.
        waitFor("PayPal page") { shadowOf(main.get()).nextStartedActivity?.also { started = it } != null }
        main.pause()
        val orderId = backend.lastOrderId(account)!!
        val web = Robolectric.buildActivity(PayPalWebActivity::class.java, started).setup().get()
        val view = (web.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as WebView
        assertEquals("https://www.paypal.com/checkoutnow?token=$orderId", shadowOf(view).lastLoadedUrl)
        // A paid order is what approval on PayPal means at the backend; left unpaid, the capture
        // fails.
        if (approved) backend.markPaid(orderId)
        onPage(view, orderId)
        // true means the page's client took the return URL and started the capture; the approved
        // test expects false, because the approval page had already begun one.
        @Suppress("DEPRECATION")
        assertEquals(returnHandled, shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "pulseforce://paypal-redirect?token=$orderId"))
        return web
    }

    /** A page request as WebView hands it to the page's client. */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun showsProductsAndBalanceAndRefreshesOnPull() {
        openBuyEnergy("energy-list")
        val list = main.get().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(3, list.adapter!!.itemCount)
        val first = list.getChildAt(0)
        assertEquals("30 energy", first.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("USD 3.99", first.findViewById<TextView>(R.id.tvPrice).text.toString())

        // Changed after the screen showed 5, so seeing 9 proves the refresh read the balance
        // again.
        backend.setBalance(account, 9)
        // a pull ends in the spinner's release animation, which never runs undrawn: call what it calls
        val swipe = main.get().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("balance read again") { text(R.id.pointsValue) == "9" }

        first.performClick()
        ShadowLooper.idleMainLooper()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("PayPal", dialog.findViewById<TextView>(R.id.btnPayPal).text.toString())
        dialog.findViewById<View>(R.id.btnClose).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun payPalNotApprovedFailsCapture() {
        openBuyEnergy("energy-paypal-unpaid")
        val web = payPalReturns(approved = false)
        // The error dialog belongs to the PayPal activity; OK finishes that activity, and the same
        // text shows as a toast once main resumes.
        waitFor("capture error") { ShadowDialog.getLatestDialog().let { it is AlertDialog && it.isShowing } }
        val error = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("The PayPal payment could not be completed", error.findViewById<TextView>(android.R.id.message)!!.text.toString())
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(web.isFinishing)
        main.resume()
        toastIs("The PayPal payment could not be completed")
        assertEquals(5L, backend.balanceOf(account))
    }

    @Test
    fun payPalApprovedCapturesAndReadsBalanceAgain() {
        openBuyEnergy("energy-paypal-paid")
        var orderId = ""
        val web = payPalReturns(approved = true, returnHandled = false) { view, id ->
            orderId = id
            // a link that opens a new window is shown in this page
            val transport = view.WebViewTransport()
            // The chrome client must fill the transport with a new WebView; that window's client,
            // given the sign-in URL, has the main view load it instead.
            shadowOf(view).webChromeClient.onCreateWindow(view, false, true, Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport })
            assertTrue(transport.webView !== view)
            transport.webView.webViewClient.shouldOverrideUrlLoading(transport.webView, request("https://www.paypal.com/signin"))
            assertEquals("https://www.paypal.com/signin", shadowOf(view).lastLoadedUrl)
            // PayPal's approval page is seen; 1.2 s on, the page captures without waiting for the return URL
            shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request("https://www.paypal.com/webapps/hermes?token=$id&useraction=CONTINUE"))
            // Moves the looper clock on 1200 ms, so the capture the approval page scheduled runs.
            ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS)
        }
        // back while the capture is under way: its result still comes
        web.onBackPressed()
        waitFor("PayPal page closed") { web.isFinishing }
        main.resume()
        okOnSuccessSheetShows(35)
        // One capture only: the return URL, answered false, started no second one.
        assertEquals(1, backend.capturesOf(orderId))
        logHoldsNoOrderData("idaas.payments.example")
    }

    @Test
    fun alipayPaidShowsSuccessAndReadsBalanceAgain() {
        openBuyEnergy("energy-alipay-paid")
        installAlipay()
        PayTask.nextResult = mapOf("resultStatus" to "9000", "memo" to "", "result" to "")
        paysWith(R.id.btnAlipay, orderPrefix = "AL")
        logHoldsNoOrderData("api.payments.example")
    }

    @Test
    fun alipayUnpaidResultsShowTheirMessages() {
        openBuyEnergy("energy-alipay-unpaid")
        installAlipay()
        // Each pair is a canned answer and the toast it must give; null means "Payment cancelled",
        // and where a memo is given the toast is the memo's text.
        val answers = listOf(
            null to "Payment cancelled",
            mapOf("resultStatus" to "8000") to "Payment is being processed",
            mapOf("resultStatus" to "4000", "memo" to "Order closed") to "Order closed",
            mapOf("resultStatus" to "6002") to "Payment failed, please try again later",
        )
        for ((answer, message) in answers) {
            PayTask.nextResult = answer
            choose(R.id.btnAlipay)
            toastIs(message)
            ShadowToast.reset()
        }
        // Four unpaid attempts leave the balance at 5.
        assertEquals(5L, backend.balanceOf(account))
    }

    @Test
    fun stripeCompletedShowsSuccessAndReadsBalanceAgain() {
        openBuyEnergy("energy-stripe-paid")
        PaymentSheet.nextResult = PaymentSheetResult.Completed
        paysWith(R.id.btnStripe, orderPrefix = "pi_")
    }

    @Test
    fun stripeCancelledOrFailedShowsTheirMessages() {
        openBuyEnergy("energy-stripe-unpaid")
        // No result is set, so setUp's null answers this tap; a Failed result gives a fixed
        // message, not the exception's text.
        choose(R.id.btnStripe)
        toastIs("Payment cancelled")
        PaymentSheet.nextResult = PaymentSheetResult.Failed(IllegalStateException("declined"))
        choose(R.id.btnStripe)
        toastIs("Card payment failed")
        assertEquals(5L, backend.balanceOf(account))
    }

    @Test
    fun notLoggedInAsksToLogIn() {
        openBuyEnergy(null)
        // Installed, so each method lacks only a signed-in user.
        installAlipay()
        for (method in listOf(R.id.btnPayPal, R.id.btnAlipay, R.id.btnStripe)) {
            choose(method)
            toastIs("Please log in first")
            ShadowToast.reset()
        }
    }

    @Test
    fun refusedOrderOrMissingAlipayShowsEachFlowsMessage() {
        openBuyEnergy("energy-refused")
        choose(R.id.btnAlipay)
        toastIs("Alipay is not installed")
        // an account the backend does not know: it refuses to create any order
        val login = LocalUserManager.getCurrentLoginData()!!
        // Only the account changes; the rest of the stored login is kept.
        LocalUserManager.saveLoginData(login.copy(user = login.user!!.copy(account = "HF-unknown")))
        installAlipay()
        choose(R.id.btnPayPal)
        toastIs("Could not create the PayPal order")
        choose(R.id.btnAlipay)
        toastIs("Could not create the Alipay order")
        choose(R.id.btnStripe)
        toastIs("Could not create the card payment")
        // No activity was started: the PayPal page never opened once its order was refused.
        assertTrue(shadowOf(main.get()).nextStartedActivity == null)
    }
}
