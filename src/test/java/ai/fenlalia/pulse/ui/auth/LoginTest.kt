/*
 * Robolectric tests for the login screen: email code sign-in, Google sign-in, Apple sign-in
 * through a browser callback, and the terms and privacy pages. startAtLogin clears saved login
 * data, launches MainActivity, waits for loginFragment and then records every later destination in
 * visited; a successful login shows up as entryFragment there even though Entry moves on at once.
 * StandInServer answers codes, callbacks and logins, its unreachable set makes chosen hosts fail,
 * and GoogleSignIn.nextAccount chooses the account the Google flow returns. waitFor polls in real
 * time while idling the main looper, and advance moves the looper's clock for countdowns and
 * delayed posts. Uncaught exceptions are collected in crashes and the previous handler is restored
 * in logout.
 */
package ai.fenlalia.pulse.ui.auth

import ai.fenlalia.pulse.MainActivity
import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.stubs.StandInServer
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.navigation.findNavController
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputLayout
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * lateinit, so logout checks isInitialized before tearing the activity down.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val nav get() = activity.findNavController(R.id.nav_host_fragment_activity_main)
    /**
     * The text of the latest toast, or null if none was shown; tests wait for a given text, not
     * for a number of toasts.
     */
    private val toast get() = ShadowToast.getTextOfLatestToast()
    /** Screens shown since Login: a login hands over to Entry, which routes on at once. */
    private val visited = mutableListOf<Int>()

    /** Exceptions no code catches, such as a coroutine's: on a device each ends the app. */
    private val crashes = CopyOnWriteArrayList<Throwable>()
    /**
     * Read before server() replaces the handler, so logout can restore it.
     */
    private val uncaught = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun server() {
        StandInServer.start()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
    }

    @After
    fun logout() {
        Thread.setDefaultUncaughtExceptionHandler(uncaught)
        // Resets the failing hosts and the Google account so neither leaks into the next test.
        StandInServer.unreachable = emptySet()
        GoogleSignIn.nextAccount = null
        if (::controller.isInitialized) controller.pause().stop().destroy()
        LocalUserManager.clear()
    }

    private fun startAtLogin() {
        // Clearing login data before launch makes Entry route to Login rather than past it.
        LocalUserManager.clear()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The first launch may take longer, so this wait allows 30 seconds.
        waitFor(30) { nav.currentDestination?.id == R.id.loginFragment }
        // Added only after Login is reached, so visited holds only screens shown after Login;
        // after a recreate a listener must be added again on the new nav controller.
        nav.addOnDestinationChangedListener { _, d, _ -> visited += d.id }
    }

    /**
     * Registers a package with Play services' package name in Robolectric's package manager;
     * without it the Google button starts disabled.
     */
    private fun installPlayServices() = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })

    private fun waitFor(seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            // The failure message includes the latest toast, which usually tells why a login did
            // not go through.
            check(System.currentTimeMillis() < end) { "timed out; toast: $toast" }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    /**
     * Runs main-looper tasks due within the given seconds of virtual time, such as countdown
     * ticks; work on background threads is not sped up.
     */
    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun openEmailSheet(): View {
        activity.findViewById<View>(R.id.btnEmail).performClick()
        ShadowLooper.idleMainLooper()
        // The sheet's show transaction runs when the looper idles, so its view exists only after
        // that.
        return emailSheet().requireView()
    }

    /**
     * Found by tag on the nav host's child manager; the cast fails if the sheet is not there.
     */
    private fun emailSheet(): EmailLoginBottomSheet {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
        return host.childFragmentManager.findFragmentByTag("EmailLoginSheet") as EmailLoginBottomSheet
    }

    /**
     * Types into an EditText found under this view.
     */
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun emailCodeCountsDownThenVerifiesAndLogsIn() {
        startAtLogin()
        val email = "login-email@example.com"
        val sheet = openEmailSheet()
        val send = sheet.findViewById<View>(R.id.btnSendCode)
        sheet.type(R.id.etEmail, email)
        send.performClick()
        // After the send, the button is disabled and the countdown starts at 60 s; advancing 61 s
        // passes it, so it shows "Resend" and the button is enabled again.
        waitFor { toast == "Code sent, check your email" }
        val countdown = sheet.findViewById<TextView>(R.id.tvCountdown)
        assertEquals("Resend in 60s", countdown.text.toString())
        assertFalse(send.isEnabled)
        advance(61)
        assertEquals("Resend", countdown.text.toString())
        assertTrue(send.isEnabled)

        // the sheet comes back after a rotation and still signs in
        controller.recreate()
        ShadowLooper.idleMainLooper()
        nav.addOnDestinationChangedListener { _, d, _ -> visited += d.id }
        val again = emailSheet().requireView()
        // The backend keeps the last code it issued for each email; !! fails the test if no code
        // was sent.
        again.type(R.id.etCode, StandInServer.backend.lastCodeFor(email)!!)
        again.findViewById<View>(R.id.btnVerify).performClick()
        waitFor { R.id.entryFragment in visited }
        assertEquals("Logged in", toast)
        // The test expects addUser for the email that just logged in to return that same account.
        assertEquals(StandInServer.backend.addUser(email), LocalUserManager.getCurrentLoginData()?.user?.account)
    }

    @Test
    fun emailSheetShowsInvalidEmailEmptyCodeWrongCodeAndNetworkFailure() {
        startAtLogin()
        val sheet = openEmailSheet()
        val send = sheet.findViewById<View>(R.id.btnSendCode)
        val verify = sheet.findViewById<View>(R.id.btnVerify)
        sheet.type(R.id.etEmail, "not-an-email")
        // The send button is disabled for an invalid email, but performClick still runs its
        // listener, so the toast and field error below still appear.
        assertFalse(send.isEnabled)
        send.performClick()
        assertEquals("Please enter a valid email", toast)
        assertEquals("Please enter a valid email", sheet.findViewById<TextInputLayout>(R.id.tilEmail).error)

        val email = "login-errors@example.com"
        sheet.type(R.id.etEmail, email)
        // Verifying with no code sets the code field's error and shows the general failure toast.
        verify.performClick()
        assertEquals("Please enter the code", sheet.findViewById<TextInputLayout>(R.id.tilCode).error)
        assertEquals("Login failed, please try again", toast)

        send.performClick()
        waitFor { toast == "Code sent, check your email" }
        sheet.type(R.id.etCode, "1234") // the stand-in's codes have six digits
        verify.performClick()
        waitFor { toast == "Verification failed: The code is wrong or has expired" }

        val offline = "login-offline@example.com"
        // With the login service's host unreachable, sending fails with the connection error in
        // the toast, the backend records no code, and the screen stays on Login with no login
        // data.
        StandInServer.unreachable = setOf("idaas.login-service.example")
        sheet.type(R.id.etEmail, offline)
        send.performClick()
        waitFor { toast!!.startsWith("Could not send the code: unexpected end of stream") }
        assertNull(StandInServer.backend.lastCodeFor(offline))
        assertEquals(R.id.loginFragment, nav.currentDestination?.id)
        assertNull(LocalUserManager.getCurrentLoginData())

        // closing the sheet while a code is being sent stops without a message
        StandInServer.unreachable = emptySet()
        val closed = "login-closed@example.com"
        // The toast shown before this send; it must still be the latest after the sheet closes.
        val shown = toast
        sheet.type(R.id.etEmail, closed)
        send.performClick()
        emailSheet().dismiss()
        // Waiting for the recorded code proves the request reached the backend before its reply
        // came back to a closed sheet.
        waitFor { StandInServer.backend.lastCodeFor(closed) != null }
        Thread.sleep(300) // the reply reaches the closed sheet
        // Runs any main-thread work the late reply posted, which must neither show a toast nor
        // throw.
        advance(1)
        assertEquals(shown, toast)
        assertTrue(crashes.toString(), crashes.isEmpty())
    }

    @Test
    fun googleSignsInWithTheAccountItAnswers() {
        installPlayServices()
        startAtLogin()
        // Set before the click, so the sign-in result handled below yields this account.
        GoogleSignIn.nextAccount = GoogleSignInAccount("login-g-1001", "gina@example.com", "Gina G")
        activity.findViewById<View>(R.id.btnGoogle).performClick()
        // The click starts an activity for result; feeding RESULT_OK back with an empty intent
        // completes the Google flow.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent())
        waitFor { R.id.entryFragment in visited }
        assertEquals("Logged in", toast)
        assertEquals("gina", LocalUserManager.getCurrentLoginData()?.user?.name)
    }

    @Test
    fun googleWithoutPlayServicesIsDisabledAndACancelledSignInSaysSo() {
        startAtLogin()
        val google = activity.findViewById<View>(R.id.btnGoogle)
        // Without Play services the button is disabled, yet performClick still runs its listener,
        // which explains why in a toast.
        assertFalse(google.isEnabled)
        google.performClick()
        assertEquals("Google sign-in needs Google Play services on this device", toast)

        installPlayServices()
        // After installing Play services, a recreate makes the new screen check again and enable
        // Google sign-in.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.btnGoogle).performClick()
        // A cancelled result with no data must report SIGN_IN_CANCELLED and stay on Login.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        ShadowLooper.idleMainLooper()
        assertTrue(toast!!.contains("SIGN_IN_CANCELLED"))
        assertEquals(R.id.loginFragment, nav.currentDestination?.id)
    }

    @Test
    fun appleLogsInWhenTheBrowserComesBackAfterTheCallback() {
        startAtLogin()
        activity.findViewById<View>(R.id.btnApple).performClick()
        // The Apple button opens a browser view intent to Apple's authorize page; its state
        // parameter is then sent back through the callback.
        val authorize = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, authorize.action)
        assertEquals("appleid.apple.com", authorize.data!!.host)

        // The callback's redirect target is handed to the activity as a new intent, as when the
        // browser returns to the app.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(appleCallback(authorize.data!!.getQueryParameter("state")!!, "login-apple-1001"))))
        ShadowLooper.idleMainLooper()
        advance(1)
        waitFor { R.id.entryFragment in visited }
        // The user name is built from the first and last names in the callback form's user field.
        assertEquals("Ann Apple", LocalUserManager.getCurrentLoginData()?.user?.name)
    }

    /** Apple posts the user's form to the backend's callback, which answers with the link back into the app. */
    private fun appleCallback(state: String, sub: String): String {
        // The id token has three dot-separated parts, the middle one the URL-safe, unwrapped
        // Base64 of these claims; sub identifies the Apple user.
        val claims = """{"sub":"$sub","email":"ann@example.com"}""".toByteArray()
        val form = FormBody.Builder().add("state", state)
            .add("id_token", "e30." + Base64.encodeToString(claims, Base64.URL_SAFE or Base64.NO_WRAP) + ".sig")
            .add("user", """{"name":{"firstName":"Ann","lastName":"Apple"}}""").build()
        val callback = Request.Builder().url("https://api.company.example/app/apple/login/callback").post(form).build()
        // Redirects are not followed, so the Location header of the callback's reply, the link
        // back into the app, can be read; use closes the response.
        return OkHttpClient.Builder().followRedirects(false).build().newCall(callback).execute().use { it.header("Location")!! }
    }

    @Test
    fun appleStateOfAFailedLoginIsNotPolledAgainOnResume() {
        startAtLogin()
        // A state made here rather than by pressing the button, in the same Base64 form.
        val state = Base64.encodeToString("""{"id":"login-apple-state-1002"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        val back = appleCallback(state, "login-apple-1002")
        // This host is made unreachable after the callback is posted and before the link reaches
        // the app, so the login that follows fails.
        StandInServer.unreachable = setOf("idaas.example")
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(back)))
        ShadowLooper.idleMainLooper()
        advance(1)
        waitFor { toast == "Login failed, please try again" }
        // Pausing and resuming must not poll that state again: the loading overlay stays hidden.
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.login_loading_overlay).visibility)
    }

    /** Takes the poll's full 60 s of wall time: it delays on Dispatchers.IO, which no test clock drives. */
    @Test
    fun appleSignInTimesOutWhenNoCallbackComes() {
        startAtLogin()
        activity.findViewById<View>(R.id.btnApple).performClick()
        // Runs the main-thread work due in the first seconds; the timeout itself runs on real
        // time, hence the 90-second wait.
        advance(3)
        waitFor(90) { toast == "Apple sign-in timed out or failed" }
        assertEquals(R.id.loginFragment, nav.currentDestination?.id)
        assertNull(LocalUserManager.getCurrentLoginData())
    }

    @Test
    fun termsAndPrivacyOpenTheirPageAndTheToolbarGoesBack() {
        startAtLogin()
        // Each legal link opens the web view screen with the bottom navigation hidden, its title
        // in the toolbar and its page loaded.
        listOf(R.id.tvTos to "Terms of Service", R.id.tvPrivacy to "Privacy Policy").forEach { (link, title) ->
            activity.findViewById<View>(link).performClick()
            ShadowLooper.idleMainLooper()
            assertEquals(R.id.simpleWebViewFragment, nav.currentDestination?.id)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.nav_view).visibility)
            val bar = activity.findViewById<MaterialToolbar>(R.id.topBar)
            assertEquals(title, bar.title)
            val page = if (link == R.id.tvTos) "terms-of-service" else "privacy-policy"
            assertEquals("https://legal.company.example/$page-en.html", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            (0 until bar.childCount).map(bar::getChildAt).first { it is ImageButton }.performClick()
            ShadowLooper.idleMainLooper()
            assertEquals(R.id.loginFragment, nav.currentDestination?.id)
        }
    }
}
