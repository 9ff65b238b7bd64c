package ai.fenlalia.pulse

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start (README): runs MainActivity under Robolectric, the host, as a user would see it,
 * prints each screen it shows with its visible texts and writes a screenshot of the last screen.
 * Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = activity.findNavController(R.id.nav_host_fragment_activity_main)
        val seconds = System.getProperty("start.seconds", "4").toLong()
        var shown = nav.currentDestination
        printScreen(shown?.label, activity.window.decorView)
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            val dest = nav.currentDestination
            if (dest != null && dest.id != shown?.id) {
                shown = dest
                ShadowLooper.idleMainLooper()
                printScreen(dest.label, activity.window.decorView)
            }
            Thread.sleep(50)
        }
        screenshot(activity.window.decorView, File("target/start-screen.png"))
    }

    private fun printScreen(label: CharSequence?, root: View) {
        println("Screen: $label")
        texts(root).forEach { println("    $it") }
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screenshot(root: View, file: File) {
        val mode = System.getProperty("robolectric.graphicsMode", "LEGACY")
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
