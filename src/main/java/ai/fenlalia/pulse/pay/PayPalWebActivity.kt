/*
 * Runs a PayPal approval page inside a full-screen WebView and turns where that page navigates
 * into a payment result. onCreate reads the order and the return and cancel URLs from the intent,
 * then loads the approval URL. The WebView clients watch navigations and resource requests for the
 * return URL, the cancel URL or a Hermes approval page. A return match, or a delayed Hermes
 * fallback, calls capture(), which posts the order to the capture endpoint on a worker thread and
 * reports through finishWith. A cancel match or a back press reports cancellation directly, and
 * markHandled lets only the first of these outcomes go ahead.
 */
package ai.fenlalia.pulse.pay

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.utils.EnvUtils
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.ByteArrayInputStream
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject

class PayPalWebActivity : AppCompatActivity() {

    private lateinit var web: WebView
    private lateinit var overlay: View

    /**
     * Main-thread handler. shouldInterceptRequest and the capture thread run off the main thread,
     * so the view changes and finishes they trigger are posted here.
     */
    private val ui = Handler(Looper.getMainLooper())
    /**
     * Built lazily on the first capture, which runs on the worker thread. A connect longer than 15
     * s or a read stall longer than 30 s throws, and that ends in the onFailure branch of
     * capture().
     */
    private val http: OkHttpClient by lazy {
        val logger = HttpLoggingInterceptor()
        logger.level = HttpLoggingInterceptor.Level.BASIC
        // BASIC level logs each call's line and status only, no bodies. The Authorization header
        // value is redacted in the log.
        logger.redactHeader("Authorization")
        OkHttpClient.Builder()
            .addInterceptor(logger)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Intent extras are copied into fields so capture() and the URL matchers can read them later.
     * A missing extra becomes an empty string.
     */
    private var orderId: String = ""
    private var invoiceId: String = ""
    private var returnUrlStr: String = ""
    private var cancelUrlStr: String = ""
    /**
     * Parsed once from the URL strings. They are used only for the host and path comparison of
     * http(s) targets.
     */
    private var returnUri: Uri? = null
    private var cancelUri: Uri? = null

    @Volatile
    private var handledReturn: Boolean = false

    /**
     * Set once the fallback runnable is posted. Both shouldOverrideUrlLoading and
     * shouldInterceptRequest can report the same Hermes page, so without this flag the runnable
     * could be posted more than once.
     */
    @Volatile
    private var hermesFallbackPosted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val root = FrameLayout(this)
        setContentView(root)

        // WebView 本体：整屏显示
        web = WebView(this)
        root.addView(web, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        // overlay：页面加载期间盖在 WebView 上
        overlay = View(this).apply {
            setBackgroundColor(0x33000000) // 轻微遮罩
            visibility = View.GONE
        }
        // The overlay is added after the WebView so it draws on top. It is created before the
        // extras are checked because the early exit below calls finishWith, which sets its
        // visibility, and an uninitialized lateinit would throw.
        root.addView(overlay, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        val approveUrl = intent.getStringExtra(PayPalCheckoutManager.EXTRA_APPROVE_URL) ?: ""
        orderId = intent.getStringExtra(PayPalCheckoutManager.EXTRA_ORDER_ID) ?: ""
        invoiceId = intent.getStringExtra(PayPalCheckoutManager.EXTRA_INVOICE_ID) ?: ""

        returnUrlStr = intent.getStringExtra(PayPalCheckoutManager.EXTRA_RETURN_URL) ?: ""
        cancelUrlStr = intent.getStringExtra(PayPalCheckoutManager.EXTRA_CANCEL_URL) ?: ""
        returnUri = runCatching { Uri.parse(returnUrlStr) }.getOrNull()
        cancelUri = runCatching { Uri.parse(cancelUrlStr) }.getOrNull()

        // Only the approval URL and order ID are required. If the return and cancel URLs are blank
        // the matchers never fire, so the flow can end only through the Hermes fallback or a back
        // press.
        if (approveUrl.isEmpty() || orderId.isEmpty()) {
            finishWith(false, "Missing approveUrl/orderId")
            return
        }

        // The clients are installed before loadUrl so the very first navigation is already
        // watched.
        setupWeb()
        web.loadUrl(approveUrl)
    }

    private fun setupWeb() {
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        // 处理 window.open / target="_blank"：在同一 WebView 中承载
        web.settings.setSupportMultipleWindows(true)
        web.settings.javaScriptCanOpenWindowsAutomatically = true
        CookieManager.getInstance().setAcceptThirdPartyCookies(web, true)

        // 处理 window.open / target="_blank"：在同一 WebView 中承载
        web.settings.setSupportMultipleWindows(true)
        web.settings.javaScriptCanOpenWindowsAutomatically = true
        web.webChromeClient =
            object : WebChromeClient() {
                override fun onCreateWindow(
                    view: WebView?,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message?
                ): Boolean {
                    val transport = resultMsg?.obj as? WebView.WebViewTransport
                    // WebView refuses the opener as its own popup, so the popup gets a new WebView
                    // that hands its first page to this one. Returning true tells WebView a window
                    // was supplied.
                    transport?.webView = popupInPlace() // 让 target="_blank" 在同页打开
                    resultMsg?.sendToTarget()
                    return true
                }
            }

        CookieManager.getInstance().setAcceptThirdPartyCookies(web, true)

            web.webChromeClient =
                object : WebChromeClient() {
                    override fun onCreateWindow(
                        view: WebView?,
                        isDialog: Boolean,
                        isUserGesture: Boolean,
                        resultMsg: Message?
                    ): Boolean {
                        val transport = resultMsg?.obj as? WebView.WebViewTransport
                        transport?.webView = popupInPlace()
                        resultMsg?.sendToTarget()
                        return true
                    }
                }

        web.webViewClient = object : WebViewClient() {

            // The overlay covers the WebView from the start of each page load until onPageFinished
            // hides it.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                overlay.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                overlay.visibility = View.GONE
            }

            // API 24+
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning true cancels the WebView's own load of a matched return or cancel URL.
                // For a Hermes page it returns false, so the approval page still loads while the
                // fallback timer runs.
                val u = request?.url?.toString() ?: return false
                if (handleMaybeReturnUrl(u)) return true
                // Hermes 审批页：安排延迟兜底 capture
                if (isHermesApprovalUrl(u)) {
                    scheduleHermesFallbackCapture(u)
                }
                return false
            }

            // API < 24
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // This older overload checks return and cancel only. Hermes pages are still seen
                // by shouldInterceptRequest.
                val u = url ?: return false
                return handleMaybeReturnUrl(u)
            }

            // 兜底：在资源请求中同样检测回跳/取消地址
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // Called on a WebView background thread for every request, subresources included,
                // so it also catches return and cancel URLs that shouldOverrideUrlLoading never
                // sees. The outcome is posted to the main thread, and the empty response keeps the
                // WebView from fetching the real page.
                val u = request?.url?.toString() ?: return null
                if (matchesReturnUrl(u) && markHandled()) {
                    ui.post { capture() }
                    // 返回空响应
                    return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
                }
                if (matchesCancelUrl(u) && markHandled()) {
                    ui.post { finishWith(false, getString(R.string.payment_cancelled)) }
                    return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
                }
                if (isHermesApprovalUrl(u)) {
                    scheduleHermesFallbackCapture(u)
                }
                return null
            }
        }
    }

    /** A popup window whose page loads in [web] instead. */
    private fun popupInPlace(): WebView = WebView(this).apply {
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                request?.url?.let { web.loadUrl(it.toString()) }
                return true
            }
        }
    }

    private fun isHermesApprovalUrl(url: String): Boolean {
        return try {
            val uri = Uri.parse(url)
            val host = uri.host.orEmpty()
            if (!host.contains("paypal.com", ignoreCase = true)) return false
            val path = uri.path.orEmpty()
            if (!path.contains("/webapps/hermes", ignoreCase = true)) return false
            val token = uri.getQueryParameter("token")
            val useraction = uri.getQueryParameter("useraction")
            val ulReturn = uri.getQueryParameter("ulReturn")
            (!token.isNullOrBlank()) && (useraction.equals("CONTINUE", true) || ulReturn.equals("true", true))
        } catch (_: Throwable) {
            false
        }
    }

    private fun scheduleHermesFallbackCapture(url: String) {
        // At most one delayed capture is posted per activity. The 1200 ms delay gives the real
        // return URL a chance to arrive first; the runnable captures only if no return or cancel
        // was handled, and marks the return handled so a later return URL doesn't capture again.
        if (hermesFallbackPosted || handledReturn) return
        // The token is compared case-insensitively with orderId. With orderId ABC, token=abc or a
        // missing token schedules the fallback. token=XYZ returns without setting
        // hermesFallbackPosted, so a later matching Hermes URL can still schedule one.
        val token = runCatching { Uri.parse(url).getQueryParameter("token") }.getOrNull()
        // token 与 orderId 不一致时不兜底
        if (!token.isNullOrBlank() && orderId.isNotBlank() && !orderId.equals(token, ignoreCase = true)) return
        hermesFallbackPosted = true
        ui.postDelayed({
            if (markHandled()) {
                capture()
            }
        }, 1200)
    }

    /**
     * Test-and-set on handledReturn. It returns true only to the first caller, and that caller
     * then owns reporting the result.
     */
    private fun markHandled(): Boolean {
        if (handledReturn) return false
        handledReturn = true
        return true
    }

    /**
     * Called from shouldOverrideUrlLoading on the main thread, so capture and finish run directly
     * without posting. Return is checked before cancel, so a URL matching both counts as a return.
     */
    private fun handleMaybeReturnUrl(url: String): Boolean {
        if (matchesReturnUrl(url) && markHandled()) {
            capture()
            return true
        }
        if (matchesCancelUrl(url) && markHandled()) {
            finishWith(false, getString(R.string.payment_cancelled))
            return true
        }
        return false
    }

    private fun matchesReturnUrl(url: String): Boolean {
        // 非 http 地址按前缀匹配（适用于自定义 scheme：myapp://paypal/return）
        if (returnUrlStr.isBlank()) return false
        if (!returnUrlStr.startsWith("http", ignoreCase = true)) {
            return url.startsWith(returnUrlStr, ignoreCase = true)
        }

        // http(s) 场景：按 Host + Path 匹配
        val target = returnUri ?: return false
        return runCatching {
            val u = Uri.parse(url)
            val host = u.host.orEmpty()
            val path = u.path.orEmpty()
            host.equals(target.host.orEmpty(), ignoreCase = true) &&
                path.startsWith(target.path.orEmpty(), ignoreCase = true)
        }.getOrDefault(false)
    }

    /**
     * Same rules as matchesReturnUrl, applied to the cancel URL.
     */
    private fun matchesCancelUrl(url: String): Boolean {
        if (cancelUrlStr.isBlank()) return false
        if (!cancelUrlStr.startsWith("http", ignoreCase = true)) {
            return url.startsWith(cancelUrlStr, ignoreCase = true)
        }
        val target = cancelUri ?: return false
        return runCatching {
            val u = Uri.parse(url)
            val host = u.host.orEmpty()
            val path = u.path.orEmpty()
            host.equals(target.host.orEmpty(), ignoreCase = true) &&
                path.startsWith(target.path.orEmpty(), ignoreCase = true)
        }.getOrDefault(false)
    }

    /**
     * Runs on the main thread once markHandled has succeeded. The body always holds orderId and
     * environment, and invoiceId only when it is non-empty.
     */
    private fun capture() {
        // 再次展示 overlay
        overlay.visibility = View.VISIBLE

        val token = LocalUserManager.getCurrentLoginData()?.token
        // A blank or absent login token sends the request with no Authorization header at all,
        // rather than an empty bearer.
        val auth: String? = token?.takeIf { it.isNotBlank() }?.let { "Bearer $it" }

        val bodyJson = JSONObject(
            mutableMapOf(
                "orderId" to orderId,
                "environment" to EnvUtils.environment
            ).apply {
                invoiceId.takeIf { it.isNotEmpty() }?.let { put("invoiceId", it) }
            }
        )
        val requestBody = bodyJson
            .toString()
            .toRequestBody("application/json".toMediaType())

        // The blocking execute() runs on a plain thread, and every outcome returns to the main
        // thread through ui.post. Each path ends in finishWith: directly on success, or after the
        // error dialog closes.
        Thread {
            runCatching {
                val req = Request.Builder()
                    .url("https://idaas.payments.example${PayPalCheckoutManager.PATH_CAPTURE}")
                    .post(requestBody)
                    .addHeader("Accept", "application/json")
                    .apply { if (auth != null) addHeader("Authorization", auth) }
                    .build()

                http.newCall(req).execute().use { response ->
                    val bodyStr = response.body?.string().orEmpty()
                    // A body that is not JSON becomes an empty object. Then ok is false and code
                    // and displayText are blank, which leads to the generic failure message.
                    val json = runCatching { JSONObject(bodyStr) }.getOrDefault(JSONObject())

                    // 成功判定：依据 HTTP 状态码 + success 字段
                    val ok = response.isSuccessful && json.optBoolean("success", false)
                    val code = json.optString("code", "")
                    val displayText = json.optString("displayText", "")
                    // Known codes map to localized strings first, then the server's displayText,
                    // then the raw code. If all are blank, the branch below substitutes the generic
                    // capture-failed string.
                    val finalMsg: String = when {
                        code.equals("paypal_country_not_match", ignoreCase = true) -> getString(R.string.paypal_country_not_match)
                        code.equals("paypal_capture_failed", ignoreCase = true) -> getString(R.string.paypal_capture_failed)
                        displayText.isNotBlank() -> displayText
                        code.isNotBlank() -> code
                        else -> ""
                    }

                    ui.post {
                        if (ok) {
                            finishWith(true, null)
                        } else {
                            val msg = if (finalMsg.isNotBlank()) finalMsg else getString(R.string.paypal_capture_failed)
                            showErrorDialog(msg) { finishWith(false, msg) }
                        }
                    }
                }
            }.onFailure { e ->
                ui.post {
                    // Network errors, timeouts and any exception thrown inside the block end up
                    // here. The exception's message is shown, or the generic string if it has
                    // none.
                    val msg = e.localizedMessage ?: getString(R.string.paypal_capture_failed)
                    showErrorDialog(msg) { finishWith(false, msg) }
                }
            }
        }.start()
    }

    /**
     * When the activity is already finishing or destroyed, no dialog is shown and onDismiss runs
     * at once, so the result is still reported. Otherwise it runs from the OK button or when the
     * dialog is cancelled.
     */
    private fun showErrorDialog(message: String, onDismiss: () -> Unit = {}) {
        if (isFinishing || isDestroyed) {
            onDismiss()
            return
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.payment_failed_title)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ -> onDismiss() }
            .setOnCancelListener { onDismiss() }
            .show()
    }

    /**
     * Hides the overlay, hands the result to PayPalCheckoutManager and closes. It does not check
     * handledReturn itself; the return, cancel and back paths call markHandled first.
     */
    private fun finishWith(success: Boolean, message: String? = null) {
        overlay.visibility = View.GONE
        PayPalCheckoutManager.notifyResult(
            PayPalCheckoutManager.Result(success = success, message = message)
        )
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Once a return or cancel is handled, its own result is reported (a capture in flight
        // reports when it ends), so back reports no cancellation on top of it.
        if (markHandled()) finishWith(false, getString(R.string.payment_cancelled))
    }

    /**
     * The WebView is destroyed before super.onDestroy. runCatching keeps an exception from
     * web.destroy() from stopping the rest of teardown.
     */
    override fun onDestroy() {
        runCatching { web.destroy() }
        super.onDestroy()
    }
}
