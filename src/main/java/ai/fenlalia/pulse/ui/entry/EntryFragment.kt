/*
 * Decides where a cold start should land (login, add account, home or auto trades) on an IO thread
 * under a two-second limit, falling back to login. Navigation waits until the view is resumed and
 * removes this screen from the back stack. The routedOnce field stops a second route from the same
 * fragment instance.
 */
package ai.fenlalia.pulse.ui.entry

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.manager.LocalEntityManager
import ai.fenlalia.pulse.manager.LocalUserManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * App 冷启动入口页
 * - 读取登录态 → 账户态 → 匿名态，快速决策跳转
 */
class EntryFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_entry, container, false)
    }

    /**
     * Each value maps to exactly one navigation target in the when block below.
     */
    private enum class Destination { Login, AddAccount, Home, AutoTrades }

    // 防止多次路由（例如配置变更或生命周期重复触发）
    private var routedOnce = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // routedOnce is set only after a navigate call, so a recreated view that never routed
        // tries again.
        if (routedOnce) return

        // 使用 viewLifecycleOwner.lifecycleScope，生命周期安全；并设置整体超时
        viewLifecycleOwner.lifecycleScope.launch {
            // withTimeoutOrNull returns null after 2000 ms, and the elvis operator then picks
            // Login.
            val dest = withTimeoutOrNull(2_000) {
                decideDestinationSafely()
            } ?: Destination.Login // 超时兜底到登录页，保证用户可继续操作

            // 等到页面进入 Resumed 再执行导航，避免过渡期导航异常
            viewLifecycleOwner.whenResumed {
                val nav = findNavController()
                // nav.currentDestination 理论上应是 entryFragment，这里做一次保护
                if (nav.currentDestination?.id == R.id.entryFragment) {
                    when (dest) {
                        // popUpTo with inclusive removes the entry screen as well, so pressing
                        // Back cannot return to it; each branch below does the same.
                        Destination.Login -> nav.navigate(
                            R.id.loginFragment,
                            null,
                            navOptions = navOptions { popUpTo(R.id.entryFragment) { inclusive = true } }
                        )
                        Destination.AddAccount -> nav.navigate(
                            R.id.navigation_add_account,
                            null,
                            navOptions = navOptions { popUpTo(R.id.entryFragment) { inclusive = true } }
                        )
                        Destination.Home -> nav.navigate(
                            R.id.navigation_home,
                            null,
                            navOptions = navOptions { popUpTo(R.id.entryFragment) { inclusive = true } }
                        )
                        Destination.AutoTrades -> nav.navigate(
                            R.id.navigation_auto_task,
                            null,
                            navOptions = navOptions { popUpTo(R.id.entryFragment) { inclusive = true } }
                        )
                    }
                    routedOnce = true
                }
            }
        }
    }

    /**
     * The checks run in a fixed order: login data first, then registered trade accounts, then
     * whether the session is anonymous. The first check that fails decides the destination.
     */
    private suspend fun decideDestinationSafely(): Destination = withContext(Dispatchers.IO) {
        try {
            // 1 登录态
            if (!LocalUserManager.hasLoginData() && LocalUserManager.loadLoginDataFromPrefs() == null) {
                return@withContext Destination.Login
            }
            // 2 账户态（是否已注册交易账户）
            val hasAccounts = LocalEntityManager.loadAllRegisteredTradeAccounts(requireContext()).isNotEmpty()
            if (!hasAccounts) {
                return@withContext Destination.AddAccount
            }
            // 3 账户已存在
            val isAnonymous = LocalUserManager.isCurrentSessionAnonymous(requireContext())
            // For example, a logged-in user with one registered account in an anonymous session
            // goes to AutoTrades; the same user in a non-anonymous session goes to Home.
            return@withContext if (isAnonymous) Destination.AutoTrades else Destination.Home
        } catch (_: Throwable) {
            // 任意异常（例如 Fragment 已 detached）都安全兜底
            Destination.Login
        }
    }
}
