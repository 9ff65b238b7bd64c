/*
 * Drives MainActivity through its lifecycle under Robolectric and logs each destination the
 * navigation controller reaches, with the visible texts from the window's view tree. seed runs
 * first, and only when start.login is set: it starts StandInServer, creates the user with a
 * balance of 500 and signs in. start.paperKey then also registers a broker account and makes it
 * the session's current one. The activity is then started, optionally sent to a named destination,
 * and watched for start.seconds (4 by default). Last, a screenshot is written if native graphics
 * are in use.
 */
package ai.fenlalia.pulse

import ai.fenlalia.pulse.manager.AlpacaManager
import ai.fenlalia.pulse.manager.LocalEntityManager
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.model.LoginParam
import ai.fenlalia.pulse.model.TradeAccount
import ai.fenlalia.pulse.stubs.StandInServer
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import java.io.File
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start (README): runs MainActivity under Robolectric, the host, as a user would see it,
 * prints each screen it shows with its visible texts and writes a screenshot of the last screen.
 * Not a test: surefire runs it only when named (-Dtest=StartApp).
 * Settings: -Dstart.login=EMAIL signs that user in at the stand-in backend first;
 * -Dstart.paperKey=KEY adds a paper broker account with that key at the stand-in broker;
 * -Dstart.screen=NAME then opens that destination (e.g. navigation_auto_task).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        seed()
        // Only created here, not resumed, so the Entry screen can be printed before it routes
        // away.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val activity = controller.get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment).navController
        // The first screen, Entry, routes on as soon as it resumes.
        var shown = nav.currentDestination
        printScreen(shown?.label, activity.window.decorView)
        controller.start().postCreate(null).resume().visible()
        val seconds = System.getProperty("start.seconds", "4").toLong()
        // Waits up to three seconds for Entry to route on before navigating, so Entry's own
        // navigation does not replace the requested screen.
        System.getProperty("start.screen")?.let { name ->
            val end = System.currentTimeMillis() + 3000
            while (nav.currentDestination?.id == R.id.entryFragment && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(50)
            }
            // The name is looked up as an id resource; an unknown name yields 0, which is not a
            // valid destination.
            nav.navigate(activity.resources.getIdentifier(name, "id", activity.packageName))
        }
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            val dest = nav.currentDestination
            // Each change of destination prints its screen once; the extra idle lets the new views
            // lay out and fill before their texts are read.
            if (dest != null && dest.id != shown?.id) {
                shown = dest
                ShadowLooper.idleMainLooper()
                printScreen(dest.label, activity.window.decorView)
            }
            Thread.sleep(50)
        }
        screenshot(activity.window.decorView, File("target/start-screen.png"))
    }

    private fun seed() {
        val email = System.getProperty("start.login") ?: return
        StandInServer.start()
        StandInServer.backend.setBalance(StandInServer.backend.addUser(email), 500)
        runBlocking(Dispatchers.IO) { LocalUserManager.registerOrLoginByParam(LoginParam(email = email)) }
        // A paper key is used only after a login, since seed returns early without start.login.
        val key = System.getProperty("start.paperKey") ?: return
        StandInServer.broker.addAccount(key, "start-secret", live = false, cash = BigDecimal("100000"))
        val acct = TradeAccount(platform = "Alpaca", accountType = "PAPER", accessKey = key, accessSecret = "start-secret")
        // The account details are fetched from the broker's paper endpoint, then registered and
        // set as the session's trade account so that later screens find it.
        val info = runBlocking(Dispatchers.IO) { AlpacaManager.fetchFullAccountInfo("https://paper-api.alpaca.markets", acct) }
        val ctx = RuntimeEnvironment.getApplication()
        LocalEntityManager.registerTradeAccount(ctx, info)
        LocalEntityManager.setCurrentSessionTradeAccount(ctx, info)
    }

    private fun printScreen(label: CharSequence?, root: View) {
        println("Screen: $label")
        texts(root).forEach { println("    $it") }
    }

    private fun texts(v: View): List<String> = when {
        // Hidden views and their subtrees add nothing, blank texts are dropped, and other leaf
        // views give no text.
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screenshot(root: View, file: File) {
        val mode = System.getProperty("robolectric.graphicsMode", "LEGACY")
        // Any mode but NATIVE skips the file, including the LEGACY mode assumed when the property
        // is unset.
        if (mode != "NATIVE") {
            println("Screenshot: native graphics are not available on this machine (${System.getProperty("os.arch")}); the texts above are the screen")
            return
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
