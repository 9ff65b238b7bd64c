/*
 * Checks a cold start with no stored login: the graph starts at Entry, which then leads to Login,
 * where the email button shows and the bottom bar is hidden.
 */
package ai.fenlalia.pulse

import ai.fenlalia.pulse.manager.LocalUserManager
import android.view.View
import androidx.navigation.findNavController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun freshInstallStartsAtEntryThenRoutesToLogin() {
        // Clearing stored login data first makes the run start as a fresh install, whatever
        // earlier tests left behind.
        LocalUserManager.clear()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = activity.findNavController(R.id.nav_host_fragment_activity_main)
        assertEquals(R.id.entryFragment, nav.graph.startDestinationId)

        ShadowLooper.idleMainLooper()
        // the router decides on a background thread, then navigates once resumed
        val deadline = System.currentTimeMillis() + 30_000
        while (nav.currentDestination?.id != R.id.loginFragment && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertEquals(R.id.loginFragment, nav.currentDestination?.id)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnEmail).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nav_view).visibility)
    }
}
