/*
 * Starts a PayPal checkout. It posts the caller's params as JSON to a backend create-order
 * endpoint on a background thread, and builds the PayPal approve URL from the returned order id,
 * using the sandbox or live host as EnvUtils.environment selects. It then reports on the main
 * thread whether the start worked and launches PayPalWebActivity with the ids and URLs as extras.
 * The result listener is stored when checkout starts and cleared once notifyResult delivers a
 * result, so each listener gets at most one result. A later startCheckout replaces an earlier
 * listener that has not yet been called.
 */
package ai.fenlalia.pulse.pay

import ai.fenlalia.pulse.utils.EnvUtils
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject

object PayPalCheckoutManager {
    /**
     * These are the intent extra keys written when PayPalWebActivity is launched.
     */
    const val EXTRA_APPROVE_URL = "approveUrl"
    const val EXTRA_ORDER_ID = "orderId"
    const val EXTRA_INVOICE_ID = "invoiceId"
    const val EXTRA_RETURN_URL = "returnUrl"
    const val EXTRA_CANCEL_URL = "cancelUrl"

    private const val PATH_CREATE = "/pixelforce/paypal/orders/create"
    const val PATH_CAPTURE = "/pixelforce/paypal/orders/capture"


    data class Result(val success: Boolean, val message: String? = null)

    @Volatile private var resultListener: ((Result) -> Unit)? = null
    /**
     * Every callback is posted through this handler, so callers receive it on the UI thread
     * whichever thread did the work.
     */
    private val main = Handler(Looper.getMainLooper())

    // 单例 OkHttp 客户端（用于创建订单的 POST）
    private val http: OkHttpClient by lazy {
        // BASIC level logs each call's line and status only, so no order data reaches the log.
        val logger = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
        OkHttpClient.Builder()
            .addInterceptor(logger)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    fun startCheckout(
        activity: Activity,
        params: Map<String, String>,
        onStarted: (Boolean, Throwable?) -> Unit,
        onResult: (Result) -> Unit
    ) {
        resultListener = onResult

        // The comparison ignores case, so "sandbox" in any case selects the sandbox host; any
        // other value selects the live host.
        val payPalCheckoutUrl = if (EnvUtils.environment.equals("Sandbox", ignoreCase = true)) {
            "https://www.sandbox.paypal.com/checkoutnow?token="
        } else {
            "https://www.paypal.com/checkoutnow?token="
        }

        // 准备默认回跳地址（允许外部传入覆盖）
        val returnUrl = params["returnUrl"] ?: "pulseforce://paypal-redirect"
        val cancelUrl = params["cancelUrl"] ?: "https://idaas.app.example/pixelforce/paypal/cancel"

        // 请求体：把外部 params 序列化到 create 接口
        val json = JSONObject(params).toString()
        val jsonBody = json.toRequestBody("application/json".toMediaType())

        // execute() blocks, and network calls on the main thread throw
        // NetworkOnMainThreadException, so the request runs on its own thread.
        Thread {
            // Any exception in this block becomes onStarted(false, e) on the main thread. That
            // includes an HTTP error, unparsable JSON or a missing field.
            runCatching {
                val req = Request.Builder()
                    .url("https://idaas.app.example$PATH_CREATE")
                    .post(jsonBody)
                    .addHeader("Accept", "application/json")
                    .build()

                http.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) throw IllegalStateException("Create order HTTP ${resp.code}")
                    // A missing or empty body makes JSONObject throw, and that is reported as a
                    // failure.
                    val body = resp.body?.string().orEmpty()
                    val json = JSONObject(body)
                    // A response without a success field counts as a failure.
                    if (!json.optBoolean("success", false)) {
                        throw IllegalStateException("Create order failed")
                    }
                    val data = json.optJSONObject("data") ?: throw IllegalStateException("data missing")

                    val orderId = data.optString("paypalOrderId", "")
                    val invoiceId = data.optString("invoiceId", "")
                    if (orderId.isEmpty()) throw IllegalStateException("paypalOrderId missing")

                    // The server's URLs win when present; otherwise the caller's URLs or the
                    // defaults above are used.
                    val respReturnUrl = data.optString("returnUrl", returnUrl)
                    val respCancelUrl = data.optString("cancelUrl", cancelUrl)

                    // For example, order id X1 on the live host gives the checkout URL ending in
                    // token=X1.
                    val approveUrl = "$payPalCheckoutUrl$orderId"

                    // 回到主线程报告创建成功，再拉起 WebView
                    main.post { onStarted(true, null) }
                    val intent = Intent(activity, PayPalWebActivity::class.java).apply {
                        putExtra(EXTRA_APPROVE_URL, approveUrl)
                        putExtra(EXTRA_ORDER_ID, orderId)
                        putExtra(EXTRA_INVOICE_ID, invoiceId)
                        putExtra(EXTRA_RETURN_URL, respReturnUrl)
                        putExtra(EXTRA_CANCEL_URL, respCancelUrl)
                    }
                    activity.startActivity(intent)
                }
            }.onFailure { e ->
                main.post { onStarted(false, e) }
            }
        }.start()
    }

    // =========================
    //   Web 回调分发（主线程）
    // =========================
    internal fun notifyResult(result: Result) {
        // The listener runs and is cleared in the same main-thread block, so a second notifyResult
        // finds null and is ignored.
        main.post {
            resultListener?.invoke(result)
            resultListener = null
        }
    }

}
