/*
 * Wraps the app's automatic-trading task calls and loads trading algorithm templates from the app
 * assets. Each public suspend call switches to Dispatchers.IO and passes its arguments to the
 * function of the same name ending in Io. Algorithm loading works out an assets folder from the
 * device locale, reads algorithms/<folder>/<key>.json, falls back to the en folder, parses it with
 * the shared Gson and stores the result in a cache that the load-all and by-name lookups both use.
 * The JSON helpers even out server fields that may arrive as an object, an array or a base64 gzip
 * string.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.model.LoginData
import ai.fenlalia.pulse.model.TradeAlgorithm
import ai.fenlalia.pulse.ui.autotrading.AutoTradingTask
import ai.fenlalia.pulse.ui.autotrading.TaskQueryResult
import ai.fenlalia.pulse.ui.autotrading.TaskTemplateItem

import android.content.Context
import android.util.Base64

import com.google.gson.Gson

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 自动交易任务相关接口与算法模板加载
 */
object PulseTaskManager {

    // 共享基础设施
    internal val http: OkHttpClient by lazy {
        // Built lazily on first use, with a 15 second connect timeout and a 20 second read
        // timeout, and retries on connection failure.
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }
    /**
     * Created once and reused for every algorithm template parse.
     */
    internal val gson by lazy { Gson() }

    /**
     * Only null becomes an empty string; a blank string is returned unchanged, unlike orElse.
     */
    internal fun String?.orElseEmpty(): String = this ?: ""

    /**
     * 为空或空白时返回默认值
     */
    private fun String?.orElse(s: String): String {
        // Blank strings such as "  " also yield the default, not just null.
        return if (this.isNullOrBlank()) s else this
    }

    /**
     * 将 JSONObject 的常见取值做一次“多键”优先级提取
     */
    internal fun JSONObject.optMultiString(vararg keys: String): String? {
        for (k in keys) {
            // An empty value counts as missing, so the next key is tried; for example,
            // {"a":"","b":"x"} with keys a then b gives "x".
            val v = this.optString(k, null)
            if (!v.isNullOrEmpty()) return v
        }
        // Reached when no key has a non-empty value, including when no keys are passed.
        return null
    }

    /**
     * base64 + gzip 解码为 UTF-8 字符串，失败返回 null
     */
    private fun decodeBase64GzipToString(b64: String): String? {
        return runCatching {
            // Bad base64 or data that is not gzip throws inside runCatching, so every such failure
            // ends as null.
            val bytes = Base64.decode(b64, Base64.NO_WRAP)
            GZIPInputStream(ByteArrayInputStream(bytes)).use { gis ->
                val out = ByteArrayOutputStream()
                val buf = ByteArray(8192)
                while (true) {
                    val n = gis.read(buf)
                    // read returns -1 at the end of the stream, which ends the loop.
                    if (n <= 0) break
                    out.write(buf, 0, n)
                }
                // The text is decoded as UTF-8 only after all bytes have been collected.
                out.toString(Charsets.UTF_8.name())
            }
        }.getOrNull()
    }

    /**
     * 提取 <field> 数组：数组直接返回，字符串按 base64+gzip 解码后解析为数组
     */
    internal fun extractRecordsArray(jo: JSONObject, field: String = "records"): JSONArray? {
        // A missing field, or any type other than an array or a string, gives null; a string that
        // fails to decode or is not a JSON array also gives null.
        return when (val any = jo.opt(field)) {
            is JSONArray -> any
            is String -> decodeBase64GzipToString(any)?.let { runCatching { JSONArray(it) }.getOrNull() }
            else -> null
        }
    }

    // Parse JSON object into map with primitive/collection values for safe Parcelable transport
    internal fun JSONObject.toKotlinMap(): Map<String, Any?> {
        // Nested objects and arrays are converted recursively, so the result holds only maps,
        // lists, strings, booleans and numbers.
        val map = mutableMapOf<String, Any?>()
        val it = this.keys()
        while (it.hasNext()) {
            val k = it.next()
            map[k] = toParcelableSafe(this.opt(k))
        }
        return map
    }

    private fun toParcelableSafe(value: Any?): Any? {
        return when (value) {
            // JSONObject.NULL is mapped to Kotlin null so it does not reach the else branch and
            // turn into a string.
            null, JSONObject.NULL -> null
            is JSONObject -> value.toKotlinMap()
            is JSONArray -> value.toKotlinList()
            is String, is Boolean, is Int, is Long, is Double, is Float -> value
            else -> value.toString()
        }
    }

    private fun JSONArray.toKotlinList(): List<Any?> {
        val list = mutableListOf<Any?>()
        // Index order is kept, so the list matches the array position for position.
        for (i in 0 until this.length()) {
            list.add(toParcelableSafe(this.opt(i)))
        }
        return list
    }

    /**
     * Also the first entry of algorithmKeys.
     */
    private const val DEFAULT_ALGORITHM_KEY = "ma_crossover"

    internal const val JSON_MEDIA = "application/json; charset=utf-8"

    internal const val PAGE_SIZE = 20

    /**
     * Each name is also the asset file name without .json, and this order sets the order of
     * loadAllTradeAlgorithms' result.
     */
    private val algorithmKeys = listOf(
        "ma_crossover",
        "momentum",
        "bollinger_band",
        "rsi_reversal",
        "macd_trend",
        "dual_moving_avg",
        "kdj_reversal",
        "on_balance_volume",
        "donchian_channel",
        "keltner_channel",
        "std_deviation_bands",
        "vwap_pullback",
        "volume_price_trend",
        "atr_breakout",
        "atr_trend_trail",
        "adx_trend_filter"
    )

    /**
     * Keyed by algorithm name and filled by both loadAllTradeAlgorithms and getAlgorithmWithName;
     * the shown code never removes entries.
     */
    private val cache = ConcurrentHashMap<String, TradeAlgorithm>()

    // 包装为 { "params": ... }，无密文时使用明文
    @Throws(JSONException::class)
    fun wrapEncryptedPayload(encryptedOrNull: String?, plain: String): String {
        val jo = JSONObject()
        // Because the fallback is plain, the value is never null; for example, (null, "{\"a\":1}")
        // gives {"params":"{\"a\":1}"}, with the body stored as an escaped string.
        jo.put("params", encryptedOrNull ?: plain)
        return jo.toString()
    }

    /**
     * 在 IO 线程中发送 POST，请求体为加密（或明文）JSON
     */
    internal suspend fun postEncryptedJson(url: String, token: String, encryptedOrPlainBody: String): String? = withContext(Dispatchers.IO) {
        // The Io function takes the body before the token, the reverse of this function's
        // parameters.
        postEncryptedJsonIo(url, encryptedOrPlainBody, token)
    }

    /** 登录数据封装 */
    internal data class LoginBundle(
        val login: LoginData
    )

    internal fun loadAuthAndBaseUrl(): Triple<String, String, LoginBundle>? {
        /**
         * Returns null when no login is stored or the stored login has no token; the Triple is
         * ordered token, base URL, bundle.
         */
        val login = LocalUserManager.loadLoginDataFromPrefs() ?: return null
        val token = login.token ?: return null
        val base = GlobalSessionManager.buildApiBaseUrl()
        return Triple(token, base, LoginBundle(login))
    }

    /**
     * 查询 RUNNING（进行中）的任务列表
     */
    suspend fun queryRunningTradingTasks(context: Context, page: Int): TaskQueryResult? {
        // The status is sent as the literal string; the finished and deleted queries differ only
        // in this value.
        return queryTasks(context, "RUNNING", page)
    }

    /**
     * 查询 FINISHED（已完成）的任务列表
     */
    suspend fun queryFinishedTradingTasks(context: Context, page: Int): TaskQueryResult? {
        return queryTasks(context, "FINISHED", page)
    }

    /**
     * 查询 DELETED（已删除）的任务列表
     */
    suspend fun queryDeletedTradingTasks(context: Context, page: Int): TaskQueryResult? {
        return queryTasks(context, "DELETED", page)
    }

    /**
     * 内部通用查询逻辑
     */
    private suspend fun queryTasks(context: Context, status: String, page: Int): TaskQueryResult? = withContext(Dispatchers.IO) {
        queryTasksIo(context, status, page)
    }

    /**
     * 创建自动交易任务
     */
    suspend fun createAutoTradingTask(context: Context, param: AutoTradeTaskParam): AutoTaskCreateResult? = withContext(Dispatchers.IO) {
        createAutoTradingTaskIo(param, context)
    }

    suspend fun updateAutoTradingTask(context: Context, param: AutoTradeTaskParam): AutoTaskUpdateResult? = withContext(Dispatchers.IO) {
        updateAutoTradingTaskIo(param, context)
    }

    suspend fun deleteAutoTradingTask(
        context: Context,
        taskId: String,
        taskType: String
    ): AutoTaskDeleteResult? = withContext(Dispatchers.IO) {
        deleteAutoTradingTaskIo(context, taskId, taskType)
    }

    suspend fun renewalAutoTradeTask(
        context: Context,
        taskId: String,
        extendDuration: Int,
        energyCost: Int
    ): AutoTradeRenewalResult? = withContext(Dispatchers.IO) {
        renewalAutoTradeTaskIo(context, taskId, extendDuration, energyCost)
    }

    suspend fun queryTaskTotalEnergyConsumed(context: Context, taskId: String): TaskEnergyCostResult? = withContext(Dispatchers.IO) {
        queryTaskTotalEnergyConsumedIo(context, taskId)
    }

    suspend fun queryTaskPositions(context: Context, taskId: String): TaskPositionQueryResult? = withContext(Dispatchers.IO) {
        queryTaskPositionsIo(context, taskId)
    }

    suspend fun queryTaskPulses(context: Context, taskId: String, start: Int): TaskPulseQueryResult? = withContext(Dispatchers.IO) {
        queryTaskPulsesIo(context, taskId, start)
    }

    // 从 assets 加载全部算法并写入缓存
    fun loadAllTradeAlgorithms(context: Context): List<TradeAlgorithm> {
        // Templates that are missing or fail to parse are skipped, so the list can hold fewer than
        // the 16 known keys.
        val result = ArrayList<TradeAlgorithm>(algorithmKeys.size)
        // The folder is resolved once and used for every key in this call.
        val dir = resolveLocaleDir(context)
        algorithmKeys.forEach { key ->
            val algo = loadAlgorithmByKey(context, key, dir)
            if (algo != null) {
                // Overwrites earlier entries, so calling this again after a locale change
                // refreshes the cache.
                cache[key] = algo
                result.add(algo)
            }
        }
        return result
    }

    /**
     * 获取默认算法（ma_crossover）
     */
    fun getDefaultAlgorithm(context: Context): TradeAlgorithm? {
        return getAlgorithmWithName(context, DEFAULT_ALGORITHM_KEY)
    }

    /**
     * 根据算法名称获取算法（通常为文件名，如 ma_crossover）
     */
    fun getAlgorithmWithName(context: Context, algorithmName: String): TradeAlgorithm? {
        // A cache hit returns without touching assets, even if the locale has changed since the
        // entry was stored.
        cache[algorithmName]?.let { return it }
        // 未命中则尝试按当前 locale 读取对应模板（不无限重试其他语言）
        val dir = resolveLocaleDir(context)
        val algo = loadAlgorithmByKey(context, algorithmName, dir)
        // Names outside algorithmKeys are cached as well whenever their asset exists.
        if (algo != null) cache[algorithmName] = algo
        return algo
    }

    private fun loadAlgorithmByKey(context: Context, key: String, localeDir: String): TradeAlgorithm? {
        // Any exception, including malformed JSON in a template, makes this return null.
        return try {
            var assetPath = "algorithms/$localeDir/$key.json"
            var text = readAssetText(context, assetPath)
            if (text != null) {
                gson.fromJson(text, TradeAlgorithm::class.java)
            } else {
                // 回退到 en
                val fallbackDir = "en"
                assetPath = "algorithms/$fallbackDir/$key.json"
                text = readAssetText(context, assetPath)
                if (text != null) gson.fromJson(text, TradeAlgorithm::class.java) else null
            }
        } catch (_: Throwable) {
            null
        }
    }

    private fun readAssetText(context: Context, path: String): String? {
        return try {
            // A missing asset throws on open, and that is turned into null; the reader uses the
            // platform default charset.
            context.assets.open(path).use { ins ->
                BufferedReader(InputStreamReader(ins)).use { it.readText() }
            }
        } catch (_: Throwable) {
            null
        }
    }

    // 根据设备语言映射 assets 下的目录名
    private fun resolveLocaleDir(context: Context): String {
        val locales = context.resources.configuration.locales
        // The first locale in the list is the user's top preference; Locale.getDefault() is used
        // only when the list is empty.
        val loc: Locale = if (!locales.isEmpty) locales[0] else Locale.getDefault()
        val lang = loc.language.lowercase(Locale.ROOT)
        val country = loc.country.uppercase(Locale.ROOT)
        // Script is empty for locales that do not set one, and then the country decides between
        // the Chinese folders.
        val script = loc.script.lowercase(Locale.ROOT)
        // Examples: zh-Hant-HK gives zh-Hant, zh-TW without a script gives zh-Hant, plain zh gives
        // zh-Hans, and fr-FR gives en.
        return when (lang) {
            "zh" -> {
                when {
                    script == "hant" -> "zh-Hant"
                    script == "hans" -> "zh-Hans"
                    country in setOf("TW", "HK", "MO") -> "zh-Hant"
                    country in setOf("CN", "SG") -> "zh-Hans"
                    else -> "zh-Hans"
                }
            }

            "ko" -> "ko"
            else -> "en"
        }
    }

    /**
     * 查询任务日志列表
     */
    suspend fun queryTaskLogs(context: Context, taskId: String, symbol: String, taskType: String, limit: Int = 100): List<String> = withContext(Dispatchers.IO) {
        // A null from the Io call becomes an empty list, so callers never receive null here;
        // symbol and taskId are passed in a different order than this signature.
        queryTaskLogsIo(context, symbol, taskType, taskId, limit) ?: emptyList()
    }

    suspend fun queryHyperOptTaskProgress(context: Context, taskId: String): HyperTaskProgressQueryResult? = withContext(Dispatchers.IO) {
        queryHyperOptTaskProgressIo(context, taskId)
    }

    /**
     * 获取任务模版列表
     */
    suspend fun queryTaskTemplates(
        context: Context,
        page: Int,
        sector: String? = null,
        sort: String? = null,
        order: String? = null
    ): List<TaskTemplateItem>? = withContext(Dispatchers.IO) {
        // sector is passed before page, unlike this signature's order.
        queryTaskTemplatesIo(context, sector, page, sort, order)
    }

    /**
     * Mock 数据：用于 UI 展示
     */
    fun mockTemplatesForUi(): List<TaskTemplateItem> {
        // Returns fixed sample data without any network call.
        return listOf(
            TaskTemplateItem(
                id = "mock-1",
                templateKey = "US:PLTR:momentum:1m",
                market = "US",
                symbol = "PLTR",
                strategy = "momentum",
                timeframe = "1m",
                summaryText = "PLTR · momentum · 1m",
                timerange = "20251024-20251222",
                trades = 51,
                // 其他字段使用默认值
                cagr = 40.764056,
                sharpe = 6.27,
                paramsJsonRaw = "{\"ema_fast\":23,\"ema_slow\":84}"
            )
        )
    }

    /**
     * 根据 taskId 查询任务详情（AutoTradingTask）
     */
    suspend fun queryTaskInfo(context: Context, taskId: String): AutoTradingTask? = withContext(Dispatchers.IO) {
        queryTaskInfoIo(context, taskId)
    }

    /**
     * 兼容处理 records.<field>：
     * - 对象则直接返回
     * - 数组取首个对象
     * - 字符串按 base64+gzip 解码为 JSON object/array
     */
    internal fun extractRecordObjectCompat(jo: JSONObject, field: String): JSONObject? {
        // A missing field gives null; JSONObject.NULL and other non-string values fall to the else
        // branch, which also gives null.
        val any = jo.opt(field) ?: return null
        return when (any) {
            is JSONObject -> any
            is JSONArray -> any.optJSONObject(0)
            is String -> {
                // If the string is not base64 gzip, the raw string is used, so plain JSON text
                // such as "{\"a\":1}" is still parsed.
                val decoded = decodeBase64GzipToString(any) ?: any
                val text = decoded.trim()
                when {
                    text.startsWith("{") -> runCatching { JSONObject(text) }.getOrNull()
                    // An array yields only its first element, and only when that element is an
                    // object; otherwise the result is null.
                    text.startsWith("[") -> runCatching { JSONArray(text).optJSONObject(0) }.getOrNull()
                    else -> null
                }
            }
            else -> null
        }
    }

}
