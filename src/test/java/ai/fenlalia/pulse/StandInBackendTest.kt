package ai.fenlalia.pulse

import ai.fenlalia.pulse.manager.AlpacaManager
import ai.fenlalia.pulse.manager.AutoTradeTaskParam
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.manager.PulseTaskManager
import ai.fenlalia.pulse.model.LoginParam
import ai.fenlalia.pulse.model.TradeAccount
import ai.fenlalia.pulse.stubs.StandInServer
import android.os.Looper
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's own encrypted requests reach the stand-in servers and come back with computed answers. */
@RunWith(RobolectricTestRunner::class)
class StandInBackendTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandInServer.start()
        LocalUserManager.init(ctx)
    }

    /** Runs a suspend call off the main thread while the main looper keeps running (callbacks land on Main). */
    private fun <T> await(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        val end = System.currentTimeMillis() + 20_000
        while (!job.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return runBlocking { job.await() }
    }

    @Test
    fun loginBalanceAndTasksGoThroughTheStandIn() {
        val email = "stand-in-backend@pulse.example"
        val account = StandInServer.backend.addUser(email, "Backend Test")
        StandInServer.backend.setBalance(account, 42)

        val login = await { LocalUserManager.registerOrLoginByParam(LoginParam(email = email)) }
        assertEquals(account, login?.user?.account)
        assertTrue(login?.token.orEmpty().length > 10)
        assertEquals(42L, await { LocalUserManager.awaitUserAvailableBalance() })

        val created = await {
            PulseTaskManager.createAutoTradingTask(ctx, AutoTradeTaskParam(energyCost = 5, taskType = "DAILY_RUN", duration = 5,
                symbol = "MSFT", strategy = "rsi_basic", params = mapOf("rsi" to "14"), anonymous = true))
        }!!
        assertTrue(created.message, created.success)
        assertEquals(37L, await { LocalUserManager.awaitUserAvailableBalance() })

        val running = await { PulseTaskManager.queryRunningTradingTasks(ctx, 0) }!!.records
        assertEquals(listOf(created.taskId), running.map { it.taskId })
        assertEquals("MSFT", running[0].symbol)
        assertEquals("14", running[0].taskInfo?.get("rsi"))
        assertTrue(StandInServer.backend.logsOf(created.taskId!!).single().contains("Task created: DAILY_RUN MSFT rsi_basic"))
    }

    @Test
    fun brokerAccountIsFetchedWithItsKeysAndUnknownKeysAreRefused() {
        val number = StandInServer.broker.addAccount("PK-STANDIN-1", "secret-1", live = false, cash = BigDecimal("2500"))
        val acct = TradeAccount(platform = "Alpaca", accountType = "PAPER", accessKey = "PK-STANDIN-1", accessSecret = "secret-1")

        val info = runBlocking(Dispatchers.IO) { AlpacaManager.fetchFullAccountInfo("https://paper-api.alpaca.markets", acct) }
        assertEquals(number, info.accountNumber)
        assertEquals(BigDecimal("2500.00"), info.cash)
        assertEquals(BigDecimal("2500.00"), info.buyingPower)

        val wrong = acct.copy(accessSecret = "not-the-secret")
        val refused = runCatching { runBlocking(Dispatchers.IO) { AlpacaManager.fetchFullAccountInfo("https://paper-api.alpaca.markets", wrong) } }
        assertEquals("401", refused.exceptionOrNull()?.message)
        // A paper key does not open the live host.
        val live = runCatching { runBlocking(Dispatchers.IO) { AlpacaManager.fetchFullAccountInfo("https://api.alpaca.markets", acct) } }
        assertEquals("401", live.exceptionOrNull()?.message)
        assertNull(refused.getOrNull())
    }
}
