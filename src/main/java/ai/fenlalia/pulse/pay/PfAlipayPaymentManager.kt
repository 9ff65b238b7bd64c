/*
 * Requests an Alipay order string from a backend over HTTP, then runs the Alipay SDK checkout with
 * it and reports back through two callbacks. All network and payment work runs on one
 * single-thread executor, so calls are queued one after another. Every callback is posted to the
 * main thread through a shared Handler. isAlipayInstalled is independent and checks for the client
 * app with a package lookup.
 */
package ai.fenlalia.pulse.pay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.PayTask
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject

object PfAlipayPaymentManager {
    data class AlipayResult(
        val resultStatus: String = "",
        val memo: String = "",
        val `result`: String = ""
    ) {
        /**
         * Status codes are compared as strings taken from the SDK result map, so any other code
         * leaves all three flags false.
         */
        val isSuccess: Boolean get() = resultStatus == "9000"
        val isCancelled: Boolean get() = resultStatus == "6001"
        val isProcessing: Boolean get() = resultStatus == "8000"
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * With a single worker, a second createOrderAndPay waits until the first payV2 returns,
     * because payV2 blocks its thread.
     */
    private val io = Executors.newSingleThreadExecutor()

    /**
     * HttpLoggingInterceptor logs only each call's line and status, so no order data reaches the log.
     */
    private val http: OkHttpClient by lazy {
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        OkHttpClient.Builder()
            .addInterceptor(logging)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * 1) 先向业务服务器请求拿 orderString
     * 2) 再唤起支付收银台
     *
     * Caller 通过 onStarted(startedOk, error) 感知「是否真的成功拉起了支付」：
     *   - startedOk=true  → 已拿到 orderString 且支付回调即将被触发
     *   - startedOk=false → 请求/解析阶段失败（error 给出原因），onResult 不会被触发
     */
    fun createOrderAndPay(
        activity: Activity,
        params: Map<String, String>,
        onStarted: (Boolean, Throwable?) -> Unit,
        onResult: (AlipayResult) -> Unit
    ) {
        // 以 application/json 请求体向后台下单，换取支付宝收银台订单数据。
        val bodyStr = JSONObject(params).toString()
        val body =
            bodyStr.toRequestBody("application/json".toMediaType())
        val url = "https://api.payments.example/app/alipay/android/create"
        // The body is built on the caller's thread, while the request and the checkout run on io.
        io.execute {
            try {
                val request = Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Accept", "application/json")
                    .build()
                http.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        mainHandler.post { onStarted(false, IllegalStateException("HTTP ${response.code}")) }
                        // This leaves only the use lambda, so the response is still closed and
                        // onResult is never posted.
                        return@use
                    }
                    // A missing or empty body gives "", which JSONObject rejects with a
                    // JSONException; the catch below reports it as onStarted(false, t).
                    val text = response.body?.string().orEmpty()
                    val json = JSONObject(text)
                    val orderString = json.optString("orderString", "")
                    if (orderString.isEmpty()) {
                        mainHandler.post { onStarted(false, IllegalStateException("orderString missing")) }
                    } else {
                        // The post happens before payV2 starts, so the caller learns of the launch
                        // while checkout is still running.
                        mainHandler.post { onStarted(true, null) }
                        val alipay = PayTask(activity)
                        // Passing true asks the SDK to show its loading UI, and the call blocks
                        // until the user leaves the checkout.
                        val raw = alipay.payV2(orderString, true)
                        // Missing keys become "", so an empty map yields an AlipayResult whose
                        // three flags are all false.
                        val resultStatus = raw["resultStatus"].orEmpty()
                        val memo = raw["memo"].orEmpty()
                        val resultText = raw["result"].orEmpty()
                        val payResult = AlipayResult(resultStatus, memo, resultText)
                        mainHandler.post { onResult(payResult) }
                    }
                }
            } catch (t: Throwable) {
                mainHandler.post { onStarted(false, t) }
            }
        }
    }

    /**
     * 检测本机是否安装支付宝客户端。
     */
    fun isAlipayInstalled(activity: Activity): Boolean =
        runCatching {
            // getPackageInfo throws NameNotFoundException when the package is absent, and
            // runCatching turns that into false.
            activity.packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0)
            true
        }.getOrDefault(false)
}
