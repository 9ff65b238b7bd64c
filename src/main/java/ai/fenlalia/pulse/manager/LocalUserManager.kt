/*
 * Keeps one signed-in user's LoginData in a volatile in-memory field backed by a JSON string in
 * SharedPreferences, and uses it to judge session state, log in again and fetch a balance over
 * HTTP. init must run before any call that touches prefs, because prefs() goes through requireApp,
 * which throws otherwise. Loading from prefs refills the memory cache, saving and clearing write
 * to both, and a failed login response clears both. Expiry checking runs a local JWT exp test,
 * then a remote introspection call, then a lastLoginTime window, while login encrypts the
 * serialized LoginParam with an RSA key read from app assets and stores what the server returns.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.model.LoginData
import ai.fenlalia.pulse.model.LoginParam
import ai.fenlalia.pulse.model.TradeAccount
import ai.fenlalia.pulse.utils.encrypt.EncryptUtilsV2
import ai.fenlalia.pulse.utils.encrypt.RsaPkcs1
import ai.fenlalia.pulse.utils.http.HttpUtils
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 本地用户管理器（SDK 版）
 *
 * - 持久化登录数据到 SharedPreferences（Context 需外部注入）
 * - 内存缓存 currentLoginData
 * - autoLogin()：使用 LoginParam 自动换取登录数据
 * - 提供登录状态检查（hasLoginData / isLoginDataExpired）
 *
 * 注意：此对象中不使用 LogUtils，使用 Android Log。
 */
object LocalUserManager {

    private const val PREF_NAME = "pulse_local_user"
    /**
     * The whole LoginData is kept as one Gson JSON string under this key, so every read and write
     * goes through Gson on the complete object.
     */
    private const val KEY_LOGIN_DATA = "LOGIN_DATA"

    /**
     * lateinit, so reading it before init throws; requireApp checks isInitialized first and turns
     * that into a descriptive error.
     */
    private lateinit var appCtx: Context

    /**
     * One client is built on first use and shared by the login and balance requests; the remote
     * introspection goes through HttpUtils with its own timeouts instead.
     */
    internal val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Initialize with application context.
     * Call from Application.onCreate(): LocalUserManager.init(applicationContext)
     */
    fun init(appContext: Context) {
        // Only the application context is kept, so this process-wide object does not hold on to
        // whatever Activity or Service was passed in.
        appCtx = appContext.applicationContext
    }

    /** internal Context access */
    private fun requireApp(): Context {
        if (!::appCtx.isInitialized) error("LocalUserManager not initialized. Call LocalUserManager.init(appContext) in Application.onCreate().")
        return appCtx
    }

    private fun prefs(): SharedPreferences =
        requireApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Volatile because IO coroutines write it and other threads read it; the private setter limits
     * writes to load, save and clear.
     */
    @Volatile
    var currentLoginData: LoginData? = null
        private set

    /** The login in memory, else the one stored in prefs. */
    @JvmName("currentLoginDataOrStored")
    fun getCurrentLoginData(): LoginData? = currentLoginData ?: loadLoginDataFromPrefs()

    /** 同步检查本地是否存在登录数据 */
    fun hasLoginData(): Boolean {
        // On a cache miss, loadLoginDataFromPrefs also fills the cache, so later calls return at
        // this first check.
        if (currentLoginData != null) return true
        return loadLoginDataFromPrefs() != null
    }

    /**
     * 识别“匿名账户”
     * 规则（满足任一即可判定为匿名）：
     * - 账户号等于 "ANONYMOUS"（不区分大小写）
     * - 账户号以 "ANON-" 开头（不区分大小写）
     */
    fun isAnonymousAccount(account: String?): Boolean {
        if (account == null) return false
        // For example "anon-42" and "Anonymous" match, while "ANONYMOUSX" and "x-ANON-1" do not.
        return account.equals("ANONYMOUS", ignoreCase = true) ||
                account.startsWith("ANON-", ignoreCase = true)
    }

    fun isAnonymousAccount(account: TradeAccount?): Boolean {
        if (account == null) return false
        // 如果 accountType 为 "ANONYMOUS" 则判定为匿名
        val byType = (account.accountType?.equals("ANONYMOUS", ignoreCase = true) == true)

        // platform/平台显示为 "Anonymous"
        val byPlatform = (account.platform?.equals("Anonymous", ignoreCase = true) == true)

        // accountId 以 "ANON-" 开头（通过反射读取）
        val byAccountId = runCatching {
            // The field named accountId is read by reflection; a missing field, or a value that is
            // not a String, makes this check false through runCatching and as?.
            val f = account.javaClass.getDeclaredField("accountId")
            f.isAccessible = true
            val v = f.get(account) as? String
            v?.startsWith("ANON-", ignoreCase = true) == true
        }.getOrDefault(false)

        // Any one of the three signals is enough to mark the account as anonymous.
        return byType || byPlatform || byAccountId
    }

    /**
     * 判断当前会话是否为匿名账户
     * 判定优先级：
     * 1. 用当前会话的 tradeAccountNo 直接判断
     * 2. 失败时用 tradeAccountNo 从 TradeAccount 表查找账户对象，然后判断
     * 3. 兜底：取已登记账户列表中的第一个账户进行判断
     */
    suspend fun isCurrentSessionAnonymous(context: Context): Boolean = withContext(Dispatchers.IO) {
        // The first tier falls through only if the lookup throws; a null or non-anonymous account
        // number simply returns false here.
        runCatching {
            val tradeAccountNo =
                LocalEntityManager.getCurrentSessionTradeAccountNumber(context)
            isAnonymousAccount(tradeAccountNo)
        }.getOrElse {
            // The second tier repeats the same lookup and reaches the third tier only if the
            // lookup or the fetch throws.
            runCatching {
                val tradeAccountNo =
                    LocalEntityManager.getCurrentSessionTradeAccountNumber(context)

                val acc = LocalEntityManager.fetchTradeAccountByNumber(
                    context,
                    tradeAccountNo
                )
                isAnonymousAccount(acc)
            }
                .getOrElse {
                    // This last fallback is not wrapped, so an exception from loading the accounts
                    // propagates to the caller; an empty list gives false.
                    val accounts =
                        LocalEntityManager.loadAllRegisteredTradeAccounts(context)
                    isAnonymousAccount(accounts.firstOrNull())
                }
        }
    }

    /**
     * 判断本地登录信息是否已过期。
     *
     * 判定规则（任一为 true 即认为已过期）：
     * 1. 本地没有 LoginData；
     * 2. 本地 token 本身“看起来”无效（空、过短、或 exp 已到期）；
     * 3. 远端 introspect 判定无效（401/403，或 2xx 但 active 不为 true）；
     * 4. user.lastLoginTime 与 expired（秒）均存在时，距上次登录已超过 expired。
     * 远端网络错误、其它非 2xx 状态码或 body 解析失败时，远端校验视为有效。
     */
    suspend fun isLoginDataExpired(): Boolean {
        // The cached value comes first; a prefs load also fills the cache for later calls.
        val loginData = currentLoginData ?: loadLoginDataFromPrefs()
        if (loginData == null) return true

        // 本地快速校验（无网也能第一时间判定已失效）
        if (!isLoginTokenValidate(loginData.token)) {
            return true
        }

        // 远端校验
        val remoteValid = remoteCheckLoginTokenValidate(loginData.token)
        if (!remoteValid) {
            return true
        }

        // 额外兜底：本地依据 lastLoginTime + expired 计算
        val lastLoginDate = parseLastLoginTime(loginData.user?.lastLoginTime)
        // A missing or non-positive expired value turns the lastLoginTime check off.
        val checkPeriod = loginData.expired ?: 0L
        if (lastLoginDate != null && checkPeriod > 0L) {
            // For example, a lastLoginTime one hour ago gives diffSeconds 3600; with expired 3600,
            // 3600 >= 3600 counts as expired.
            val diffSeconds = (System.currentTimeMillis() - lastLoginDate.time) / 1000
            if (diffSeconds >= checkPeriod) return true
        }

        return false
    }

    /**
     * 本地快速校验 token。
     *
     * 规则：
     * - 没有 token 或解析 payload 失败 → 无效（返回 false）；
     * - JWT 中有 exp：提前 30 秒仍未到期 → 有效（true），否则无效（false）；
     * - 其他情况下长度大于 10 即认为“看起来有效”（true）。
     *
     * 不验证签名；远端验证由 remoteCheckLoginTokenValidate 完成。
     */
    fun isLoginTokenValidate(token: String?): Boolean {
        // 1) 空 / null 直接视为无效
        if (token.isNullOrBlank()) return false

        // 2) 先按 JWT 格式解析 payload 拿 exp
        val parts = token.split('.')
        // Only tokens with exactly three dot-separated parts are decoded; anything else falls
        // through to the length rule.
        if (parts.size == 3) {
            try {
                val payloadJson = String(
                    Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                    Charsets.UTF_8
                )
                val payload = JSONObject(payloadJson)
                // optLong returns 0 when exp is missing or not numeric, which also leads to the
                // length rule.
                val exp = payload.optLong("exp", 0L)
                if (exp > 0L) {
                    // With nowSec 1000, exp 1031 passes (1030 < 1031), but exp 1030 already counts
                    // as expired.
                    val nowSec = System.currentTimeMillis() / 1000
                    // 提前 30 秒认为过期
                    return (nowSec + 30) < exp
                }
            } catch (e: Throwable) {
                // A payload that cannot be decoded or parsed is rejected outright rather than
                // falling through to the length rule.
                return false
            }
        }

        // 3) 非标准 JWT 或没有 exp：
        //    - 长度太短（<= 10）就当无效；
        //    - 否则认为“有内容”，交给远端 introspect 做最终裁决
        return token.length > 10
    }


    /**
     * 解析 user.lastLoginTime 字段（格式：yyyy-MM-dd'T'HH:mm:ss）
     */
    private fun parseLastLoginTime(tsStr: String?): java.util.Date? {
        if (tsStr.isNullOrBlank()) return null
        return try {
            // The pattern carries no zone, so the text is read in the device's default time zone;
            // creating a formatter on each call avoids sharing SimpleDateFormat, which is not
            // thread-safe.
            val fmt = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
            fmt.isLenient = false
            fmt.parse(tsStr)
        } catch (_: Throwable) {
            null
        }
    }

    /** 从 SharedPreferences 加载 LoginData（并更新内存 cache） */
    fun loadLoginDataFromPrefs(): LoginData? {
        val jsonStr = prefs().getString(KEY_LOGIN_DATA, null) ?: return null
        // Unparseable JSON yields null, but the stored string and the current cache are left as
        // they are.
        val loginData = runCatching { Gson().fromJson(jsonStr, LoginData::class.java) }.getOrNull()
        // A successful load replaces the cache even when it already held a value.
        if (loginData != null) currentLoginData = loginData
        return loginData
    }

    /** 保存登录数据到 SharedPreferences（并更新内存 cache） */
    fun saveLoginData(data: LoginData) {
        // apply() writes to disk asynchronously, but the cache is set at once, so readers in this
        // process see the new data straight away.
        prefs().edit().putString(KEY_LOGIN_DATA, Gson().toJson(data)).apply()
        currentLoginData = data
    }

    /** 清空本地登录数据（内存 + SharedPreferences） */
    fun clear() {
        prefs().edit().remove(KEY_LOGIN_DATA).apply()
        currentLoginData = null
    }

    /**
     * Suspend：register or login using a LoginParam.
     * Returns LoginData? (non-null on success).
     */
    suspend fun registerOrLoginByParam(loginParam: LoginParam): LoginData? = withContext(Dispatchers.IO) {
        // Priority is phone, then openId, then email; for email, the endpoint depends on whether
        // login data already exists locally.
        val url = when {
            !loginParam.phone.isNullOrBlank() -> "https://idaas.example/pixelforce/sms/loginOrRegister"
            !loginParam.openId.isNullOrBlank() -> "https://idaas.example/pixelforce/openId/loginOrRegister"
            !loginParam.email.isNullOrBlank() -> {
                if (hasLoginData()) "https://idaas.example/pixelforce/email/loginOrRegister"
                else "https://idaas.example/platform/auth/email/verify-code"
            }
            else -> throw Exception("Error login type")
        }

        return@withContext registerOrLogin(url, loginParam)
    }

    /**
     * 将 LoginParam 用 RSA 公钥加密后发起登录/注册请求
     */
    private suspend fun registerOrLogin(loginUrl: String, loginParam: LoginParam): LoginData? = withContext(Dispatchers.IO)  {
        // The whole LoginParam is serialized and RSA-encrypted, with the PEM key text read from
        // the asset public_key.pem on every call.
        val json = Gson().toJson(loginParam)
        // 使用 RsaPkcs1 公钥加密
        val encryptedPayload = RsaPkcs1.encryptToBase64(json, requireApp().assets.open("public_key.pem").bufferedReader().use { it.readText() })

        val mediaType = "application/json".toMediaType()
        // The request body is the Base64 ciphertext text, sent under a JSON media type.
        val body = encryptedPayload.toByteArray(Charsets.UTF_8).toRequestBody(mediaType)
        val request = Request.Builder()
            .url(loginUrl)
            .post(body)
            .addHeader("Accept", "application/json")
            .build()

        val response = http.newCall(request).execute()
        val bodyStr = response.body?.string() ?: ""
        // Any non-2xx status wipes stored login data before throwing an IOException that carries
        // the code and body.
        if (!response.isSuccessful) {
            // 清理本地登录态
            clear()
            throw IOException("HTTP ${response.code}: $bodyStr")
        }

        val responseJson = runCatching { JSONObject(bodyStr) }.getOrNull()
        // A body that is not JSON counts as unsuccessful and leads to clear() and null.
        val success = responseJson?.optBoolean("success") ?: false
        val data = responseJson?.opt("data")
        return@withContext if (success && data != null) {
            val loginDataParsed = Gson().fromJson(data.toString(), LoginData::class.java)
            // The server's loginParam is kept if present, otherwise the one just used, so
            // autoLoginAsync can replay it later.
            val finalData = loginDataParsed.copy(
                loginParam = loginDataParsed.loginParam ?: loginParam
            )

            // 保存到本地
            saveLoginData(finalData)
            finalData
        } else {
            clear()
            null
        }
    }

    /**
     * 异步 suspend 版，使用本地保存的 LoginParam 重新登录，失败返回 null
     * - 该方法在内部使用 IO 协程提交
     */
    public suspend fun autoLoginAsync(): LoginData? = withContext(Dispatchers.IO) {
        // Returns null without any network call when nothing is stored or no LoginParam was saved.
        val localLoginData = currentLoginData ?: loadLoginDataFromPrefs()
        if (localLoginData == null) {
            return@withContext null
        }
        val loginParam = localLoginData.loginParam
        if (loginParam == null) {
            return@withContext null
        }

        return@withContext try {
            // Every failure, including the unsupported-login-type exception and HTTP errors,
            // becomes null; a failed HTTP status has already cleared the stored data.
            registerOrLoginByParam(loginParam)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Blocking/convenience wrapper.
     * WARNING: 该方法会在内部使用 Dispatchers.IO 并阻塞调用线程。
     */
    public fun autoLogin(): LoginData? = runBlocking {
        // runBlocking ties up the calling thread for the whole network exchange, so calling this
        // on the main thread freezes the UI until it returns.
        autoLoginAsync()
    }


    /**
     * 异步获取后端返回的 data.balance
     * - 成功回调 balance
     * - 任意异常回调 0
     */
    fun asyncGetUserAvailableBalance(callback: (Long) -> Unit) {
        // A new scope is created for each call and is not tied to any lifecycle; every branch
        // posts a value to the callback on Main, with 0 standing in for any failure.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (!hasLoginData()) {
                    withContext(Dispatchers.Main) { callback(0L) }
                    return@launch
                }
                val loginData = currentLoginData ?: loadLoginDataFromPrefs()
                val token = loginData?.token
                if (loginData == null || token.isNullOrBlank()) {
                    withContext(Dispatchers.Main) { callback(0L) }
                    return@launch
                }
                // Every "HF" substring is removed, so an account of "HF12345" becomes tenantId
                // "12345".
                val acct = loginData.user?.account?.replace("HF", "") ?: ""
                if (acct.isBlank()) {
                    withContext(Dispatchers.Main) { callback(0L) }
                    return@launch
                }
                val jsObj = JSONObject().apply {
                    put("tenantId", acct)
                }

                val bodyJson = jsObj.toString()

                // The plain JSON is encrypted with the key file named by keyName, read through the
                // app context.
                val encryptedData = EncryptUtilsV2.buildEncryptedStringWithKeyName( context = requireApp(), plainJson = bodyJson, keyName =  "pixelforce-public_key.pem")

                PulseTaskManager.wrapEncryptedPayload(encryptedData, bodyJson)
                // The request body is whatever encryptedData's toString produces.
                val reqBody = encryptedData.toString().toRequestBody("application/json".toMediaType())

                val request = Request.Builder()
                    .url("https://idaas.example/pixelforce/accountV2")
                    .post(reqBody)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .build()

                try {
                    http.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            withContext(Dispatchers.Main) { callback(0L) }
                            return@launch
                        }
                        val bodyStr = response.body?.string().orEmpty()
                        if (bodyStr.isBlank()) {
                            withContext(Dispatchers.Main) { callback(0L) }
                            return@launch
                        }
                        val json = JSONObject(bodyStr)
                        // A missing data object or balance field gives 0.
                        val balance = json.optJSONObject("data")?.optLong("balance", 0L) ?: 0L
                        withContext(Dispatchers.Main) { callback(balance) }
                    }
                } catch (e: IOException) {
                    Log.e("LocalUserManager", "Network error", e)
                    withContext(Dispatchers.Main) { callback(0L) }
                } catch (e: Exception) {
                    Log.e("LocalUserManager", "Unexpected error", e)
                    withContext(Dispatchers.Main) { callback(0L) }
                }
            } catch (e: Exception) {
                // The outer catch covers failures before the request, such as requireApp throwing
                // when init was never called.
                withContext(Dispatchers.Main) { callback(0L) }
            }
        }
    }


    /**
     * 协程挂起版
     * - 成功：返回 balance
     * - 异常：返回 0
     */
    suspend fun awaitUserAvailableBalance(): Long =
        suspendCancellableCoroutine { cont ->
            asyncGetUserAvailableBalance { balance ->
                if (cont.isActive) cont.resume(balance)
            }
        }

    /**
     * 远程向后端校验登录 token 是否有效。
     *
     * 规则：
     * 1. token 为空：直接认为无效，返回 false；
     * 2. 请求网络错误：直接认为登录态有效，返回 true（不影响用户当前操作）；
     * 3. HTTP 状态码：
     *    - 401 / 403：认为登录态无效，返回 false；
     *    - 其他非 2xx：为避免误踢用户，直接返回 true；
     *    - 200~299（或无状态码）：才进一步解析 body；
     * 4. body 中兼容 acitve / active 拼写：优先看 `active`，缺失时再看 `acitve`；
     * 5. 两个字段都缺失返回 false；body 解析失败返回 true。
     */
    suspend fun remoteCheckLoginTokenValidate(token: String?): Boolean {
        // 0) token 为空，直接视为无效
        if (token.isNullOrBlank()) {
            return false
        }

        // A fresh UUID is generated on every call and used for both client fields.
        val randomUUID = UUID.randomUUID().toString()
        val jsObj = JSONObject().apply {
            put("token", token)
            put("client_id", randomUUID)
            put("client_secret", randomUUID)
        }
        // The token is sent twice, in the body and as a Bearer header.
        val headers = mapOf("Authorization" to "Bearer ${token}")
        val resp = HttpUtils.doJsonPost(
            urlStr = "https://idaas.example/oidc/token/introspection",
            jsonBody = jsObj.toString(),
            headers = headers,
            connectTimeoutMs = 10000,
            readTimeoutMs = 15000
        )

        // 1) 网络错误：不影响用户当前操作，按“登录态有效”返回
        if (resp.networkError) {
            return true
        }

        // 2) HTTP 状态码判定
        val httpCode = resp.httpCode
        if (httpCode == 401 || httpCode == 403) {
            // 明确就是登录态问题，返回 false
            return false
        }
        // A null httpCode skips this branch and goes on to body parsing.
        if (httpCode != null && httpCode !in 200..299) {
            // 其它所有异常码，为了避免误杀用户操作，直接认为登录态正常
            return true
        }

        // 3) 走到这里说明 httpCode 属于 2xx 或为空，再解析 body
        return try {
            // A null body becomes "{}", which has neither field, so the result is false.
            val bodyStr = resp.response ?: "{}"
            val json = JSONObject(bodyStr)

            val hasActive = json.has("active")
            val hasAcitve = json.has("acitve")  // 兼容拼错的字段

            // With {"active":false,"acitve":true} the result is false, since active is checked
            // first.
            when {
                hasActive -> json.optBoolean("active", false)
                hasAcitve -> json.optBoolean("acitve", false)
                else -> false
            }
        } catch (e: Exception) {
            // body 结构异常：避免误杀用户操作，认为登录态正常
            Log.e("YourTag", "parse response failed, body=${resp.response}", e)
            // Any parse failure keeps the session, matching the policy for network errors.
            true
        }
    }
}
