package ai.fenlalia.pulse

import ai.fenlalia.pulse.manager.LocalUserManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.launch

/** The single activity: hosts the navigation graph and the bottom navigation bar. */
class MainActivity : AppCompatActivity() {

    private lateinit var navView: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.addActivity(this)
        setContentView(R.layout.activity_main)

        navView = findViewById(R.id.nav_view)
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        val navController = navHost.navController
        navView.setupWithNavController(navController)
        // Entry, Login and the web page (only reached from Login) come before any session: no tab
        // is usable there.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            val beforeSession = destination.id in setOf(R.id.entryFragment, R.id.loginFragment, R.id.simpleWebViewFragment)
            navView.visibility = if (beforeSession) View.GONE else View.VISIBLE
        }
        syncBottomNavForSession()
    }

    override fun onDestroy() {
        AppManager.removeActivity(this)
        super.onDestroy()
    }

    /** singleTask: the browser's return (Apple sign-in) arrives here while the activity runs. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        findNavController(R.id.nav_host_fragment_activity_main).handleDeepLink(intent)
    }

    /** An anonymous session has no broker account: only the tabs that need none stay. */
    fun syncBottomNavForSession() {
        lifecycleScope.launch {
            val anonymous = LocalUserManager.hasLoginData() && LocalUserManager.isCurrentSessionAnonymous(this@MainActivity)
            navView.menu.findItem(R.id.navigation_home).isVisible = !anonymous
            navView.menu.findItem(R.id.navigation_history_orders).isVisible = !anonymous
        }
    }
}
