/*
 * Resets navigation by inflating the navigation graph again with a chosen start destination
 * (entry, login, home or auto trades) and installing it on the activity's nav host controller.
 * Each Fragment overload only gets its activity and hands off to the matching activity overload.
 * Each activity overload inflates the graph, sets its start destination, then calls install. The
 * home and auto-trades overloads also set the bottom navigation's selected item to the same
 * destination id after installing the graph, so the highlighted tab matches the new root.
 */
package ai.fenlalia.pulse.nav

import ai.fenlalia.pulse.R
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView

object AppNavigator {
    /** Rebuilds the nav graph so the root destination becomes Entry as the first page. */
    fun restartToEntry(
        fragment: Fragment,
        graphRes: Int = R.navigation.mobile_navigation,
        entryDestId: Int = R.id.entryFragment,
        navHostId: Int = R.id.nav_host_fragment_activity_main
    ) {
        // requireActivity throws if the fragment is not attached, so call this only while the
        // fragment is attached.
        val activity = fragment.requireActivity()
        restartToEntry(activity, graphRes, entryDestId, navHostId)
    }

    fun restartToEntry(
        activity: FragmentActivity,
        graphRes: Int = R.navigation.mobile_navigation,
        entryDestId: Int = R.id.entryFragment,
        navHostId: Int = R.id.nav_host_fragment_activity_main
    ) {
        // findNavController throws if the view with this id has no NavController, so the nav host
        // must already be in the activity's layout.
        val navController = activity.findNavController(navHostId)
        // Inflating gives a new graph object each time, so changing its start destination leaves
        // the installed graph untouched until install runs.
        val graph = navController.navInflater.inflate(graphRes).apply {
            setStartDestination(entryDestId)
        }
        install(navController, graph)
    }

    /** 先切 graph，再选底部导航项 */
    fun restartToAutoTrades(
        fragment: Fragment,
        graphRes: Int = R.navigation.mobile_navigation,
        autoTradesDestId: Int = R.id.navigation_auto_task,
        navHostId: Int = R.id.nav_host_fragment_activity_main,
        bottomNavId: Int = R.id.nav_view
    ) {
        val activity = fragment.requireActivity()
        restartToAutoTrades(activity, graphRes, autoTradesDestId, navHostId, bottomNavId)
    }
    /**
     * Fragment variant for home: it delegates with the same defaults.
     */
    fun restartToHome(
        fragment: Fragment,
        graphRes: Int = R.navigation.mobile_navigation,
        homeDestId: Int = R.id.navigation_home,
        navHostId: Int = R.id.nav_host_fragment_activity_main,
        bottomNavId: Int = R.id.nav_view
    ) {
        val activity = fragment.requireActivity()
        restartToHome(activity, graphRes, homeDestId, navHostId, bottomNavId)
    }
    /**
     * This works like restartToEntry, but the login destination becomes the root.
     */
    fun restartToLogin(
        activity: FragmentActivity,
        graphRes: Int = R.navigation.mobile_navigation,
        loginDestId: Int = R.id.loginFragment,
        navHostId: Int = R.id.nav_host_fragment_activity_main
    ) {
        val navController = activity.findNavController(navHostId)

        val graph = navController.navInflater.inflate(graphRes).apply {
            setStartDestination(loginDestId)
        }

        install(navController, graph)
    }


    fun restartToHome(
        activity: FragmentActivity,
        graphRes: Int = R.navigation.mobile_navigation,
        homeDestId: Int = R.id.navigation_home,
        navHostId: Int = R.id.nav_host_fragment_activity_main,
        bottomNavId: Int = R.id.nav_view
    ) {
        val navController = activity.findNavController(navHostId)

        val graph = navController.navInflater.inflate(graphRes).apply {
            setStartDestination(homeDestId)
        }

        install(navController, graph)

        // 找到底部导航并选中目标 item（确保 UI 高亮）
        activity.findViewById<View>(bottomNavId)?.let { v ->
            (v as? BottomNavigationView)?.selectedItemId = homeDestId
        }
    }
    fun restartToAutoTrades(
        activity: FragmentActivity,
        graphRes: Int = R.navigation.mobile_navigation,
        autoTradesDestId: Int = R.id.navigation_auto_task,
        navHostId: Int = R.id.nav_host_fragment_activity_main,
        bottomNavId: Int = R.id.nav_view
    ) {
        // The auto-trades destination id is also used as the bottom navigation item id, so the two
        // must match.
        val navController = activity.findNavController(navHostId)

        // 设置 graph 的起始目的地
        val graph = navController.navInflater.inflate(graphRes).apply {
            setStartDestination(autoTradesDestId)
        }
        install(navController, graph)

        // 选中底部导航项
        activity.findViewById<View>(bottomNavId)?.let { v ->
            (v as? BottomNavigationView)?.selectedItemId = autoTradesDestId
        }
    }

    /**
     * setGraph keeps the back stack when the graph equals the installed one (as after an earlier
     * restart to the same screen), so then the start destination is opened with all else popped.
     */
    private fun install(navController: NavController, graph: NavGraph) {
        // An unchanged graph takes the first branch; any other graph replaces the installed one.
        if (navController.graph == graph) {
            // Popping up to the graph's own id inclusively removes every entry of the graph, so
            // the start destination is left as the only entry. For example, with Home then Detail
            // on the stack, another restartToHome leaves Home alone.
            navController.navigate(graph.startDestinationId, null, NavOptions.Builder().setPopUpTo(graph.id, true).build())
        } else {
            // Null start arguments mean the start destination opens with no arguments.
            navController.setGraph(graph, null)
        }
    }
}
