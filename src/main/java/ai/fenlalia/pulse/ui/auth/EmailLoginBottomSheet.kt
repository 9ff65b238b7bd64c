/*
 * Collects an email address and a one-time code in a bottom sheet, asks a login service to send
 * the code, then verifies it and hands a LoginParam built from the returned user to the caller
 * through onParamReady. Text watchers re-check the email pattern and the code length on each edit
 * to enable the two buttons, while setLoading toggles an overlay and the input fields around each
 * network call. Both requests run in a main-thread coroutine scope that moves only the blocking
 * OkHttp call to the IO dispatcher. After a successful send, a 60-second countdown keeps the send
 * button disabled through secondsLeft. Destroying the view cancels the scope, which cancels
 * pending request coroutines and the countdown.
 */
package ai.fenlalia.pulse.ui.auth

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.model.LoginParam
import ai.fenlalia.pulse.utils.lang.StringUtils
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import java.net.UnknownHostException
import java.time.Duration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaType
import org.json.JSONObject

class EmailLoginBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set by newInstance. A sheet the framework recreates (rotation, process restore) has none
     * until the screen that opened it sets it again.
     */
    var onParamReady: ((LoginParam) -> Unit)? = null

    /**
     * Built on first use, so a sheet that never sends a request creates no client. Redirects are
     * not followed, so a 3xx reply reaches the caller as it is: the send path treats it as a
     * failure because it lies outside 200..299. The 15-second call timeout covers the whole call,
     * retries on connection failure included.
     */
    private val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .callTimeout(Duration.ofSeconds(15))
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
    }

    companion object {
        /**
         * Sets the callback before the sheet is shown; this is the only place in the class that
         * assigns onParamReady.
         */
        fun newInstance(onParamReady: (LoginParam) -> Unit): EmailLoginBottomSheet =
            EmailLoginBottomSheet().also { it.onParamReady = onParamReady }
    }

    /**
     * Main.immediate runs a launched block at once when already on the main thread, so
     * setLoading(true) takes effect before the click handler returns. SupervisorJob keeps one
     * failed child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private var emailInput: TextInputEditText? = null
    private var codeInput: TextInputEditText? = null
    private var tilEmail: TextInputLayout? = null
    private var tilCode: TextInputLayout? = null
    private var btnSend: View? = null
    private var btnVerify: View? = null
    private var countdownText: MaterialTextView? = null
    private var overlay: View? = null

    /**
     * Seconds left before another code may be requested; zero means sending is allowed.
     * refreshSendEnabled and setLoading read it, and only startCountdown's loop changes it.
     */
    private var secondsLeft = 0
    private var countdownJob: Job? = null

    // prevent duplicate verify clicks
    private var verifying = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 使用 bottom_sheet_email_login.xml
        val v = inflater.inflate(R.layout.bottom_sheet_email_login, container, false)

        overlay = v.findViewById(R.id.email_login_loading_overlay)
        emailInput = v.findViewById(R.id.etEmail)
        codeInput = v.findViewById(R.id.etCode)
        tilEmail = v.findViewById(R.id.tilEmail)
        tilCode = v.findViewById(R.id.tilCode)
        btnSend = v.findViewById(R.id.btnSendCode)
        btnVerify = v.findViewById(R.id.btnVerify)
        countdownText = v.findViewById(R.id.tvCountdown)

        btnSend?.setOnClickListener { onClickSendCode() }
        btnVerify?.setOnClickListener { onClickVerify() }

        // Editing the email clears its error and re-checks both buttons, because the verify button
        // also needs a valid email; editing the code affects only the verify button.
        emailInput?.addTextChangedListener(simpleWatcher {
            tilEmail?.error = null
            refreshSendEnabled()
            refreshVerifyEnabled()
        })
        codeInput?.addTextChangedListener(simpleWatcher {
            tilCode?.error = null
            refreshVerifyEnabled()
        })

        // Sets the initial button state from the current text, because the watchers fire only on
        // later edits.
        countdownText?.text = ""
        refreshSendEnabled()
        refreshVerifyEnabled()
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        countdownJob?.cancel()
        scope.cancel()
    }

    // ---------- Enable/disable logic ----------
    private fun refreshSendEnabled() {
        val email = emailInput?.text?.toString()?.trim().orEmpty()
        val valid = Patterns.EMAIL_ADDRESS.matcher(email).matches()
        // A valid email is not enough while a countdown runs: with secondsLeft at 42 the button
        // stays off whatever is typed.
        val canSend = valid && secondsLeft == 0
        btnSend?.isEnabled = canSend
    }

    private fun refreshVerifyEnabled() {
        val email = emailInput?.text?.toString()?.trim().orEmpty()
        val code = codeInput?.text?.toString()?.trim().orEmpty()
        val validEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches()
        // Counts characters after trimming, so "123" keeps the button off and "123456" turns it
        // on, provided the email also matches.
        val validCode = code.length in 4..8
        btnVerify?.isEnabled = validEmail && validCode
    }

    // ---------- Helpers ----------
    private fun setLoading(loading: Boolean) {
        overlay?.visibility = if (loading) View.VISIBLE else View.GONE
        // While loading, both buttons are off. Afterwards, send follows the countdown alone and
        // verify needs only a non-empty code, without the pattern or length checks the refresh
        // methods apply.
        btnSend?.isEnabled = !loading && secondsLeft == 0
        btnVerify?.isEnabled = !loading && (codeInput?.text?.isNotEmpty() == true)
        emailInput?.isEnabled = !loading
        codeInput?.isEnabled = !loading
    }

    /**
     * 点击获取验证码（发送验证码到邮箱）
     * POST /auth/email/request-code/test
     * body: { "email": "user@example.com", "scene": "login" }
     */
    private fun onClickSendCode() {
        val emailStr = emailInput?.text?.toString()?.trim().orEmpty()
        // Checked again at click time and reported three ways: a field error, focus on the field
        // and a toast.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
            tilEmail?.error = getString(R.string.err_invalid_email)
            emailInput?.requestFocus()
            Toast.makeText(requireContext(), R.string.err_invalid_email, Toast.LENGTH_LONG).show()
            return
        }

        scope.launch {
            try {
                setLoading(true)

                val json = JSONObject(
                    mapOf(
                        "email" to emailStr,
                        "scene" to "login"
                    )
                ).toString()

                val req = Request.Builder()
                    .url("https://idaas.login-service.example/auth/email/request-code/test")
                    .post(json.toRequestBody("application/json".toMediaType()))
                    .build()

                // A status outside 200..299 becomes an exception carrying the code and the body,
                // which the generic catch puts in the err_send_code_failed toast. For example, a
                // 429 with body "slow down" shows "HTTP 429: slow down". use closes the response
                // either way.
                withContext(Dispatchers.IO) {
                    http.newCall(req).execute().use { resp ->
                        val code = resp.code
                        if (code !in 200..299) {
                            val msg = resp.body?.string().orEmpty()
                            throw RuntimeException("HTTP $code: $msg")
                        }
                    }
                }

                // 成功后开启 60s 倒计时
                startCountdown(60)
                Toast.makeText(requireContext(), R.string.msg_code_sent, Toast.LENGTH_SHORT).show()

            } catch (e: CancellationException) {
                // The sheet was closed: the request stops quietly.
                throw e
            } catch (e: Throwable) {
                e.printStackTrace()
                Toast.makeText(
                    requireContext(),
                    getString(R.string.err_send_code_failed, e.message ?: "error"),
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                // Runs after success, failure and cancellation alike. On success, startCountdown
                // has already set secondsLeft, so send stays disabled.
                setLoading(false)
            }
        }
    }

    /**
     * 点击验证码登录：调用后台，success=true 返回用户信息后回调 LoginParam。
     * body: { "email": "user@example.com", "smsCode": "123456" }
     *
     * 成功：{ success:true, data:{ user:{ userId,name,email } } }
     * 失败：{ success:false, code:"..." }
     */
    private fun onClickVerify() {
        val emailStr = emailInput?.text?.toString()?.trim().orEmpty()
        val codeStr = codeInput?.text?.toString()?.trim().orEmpty()

        // 简单校验
        var ok = true
        if (!Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
            tilEmail?.error = getString(R.string.err_invalid_email)
            emailInput?.requestFocus()
            ok = false
        }
        // Only emptiness is checked here, not the 4..8 length that enables the verify button.
        if (codeStr.isEmpty()) {
            tilCode?.error = getString(R.string.err_code_required)
            // Focus goes to the code field only when the email passed, so focus lands on the first
            // invalid field.
            if (ok) codeInput?.requestFocus()
            ok = false
        }
        if (!ok) {
            Toast.makeText(requireContext(), R.string.err_login_failed_try_again, Toast.LENGTH_SHORT)
                .show()
            return
        }

        // Set on the main thread before launching and cleared in finally, so a second tap during a
        // request returns silently. It sits after validation, so invalid taps still show their
        // errors.
        if (verifying) return // avoid duplicate clicks
        verifying = true

        // Hide keyboard
        view?.let {
            val imm = ContextCompat.getSystemService(it.context, InputMethodManager::class.java)
            imm?.hideSoftInputFromWindow(it.windowToken, 0)
        }

        scope.launch {
            try {
                setLoading(true)

                val reqBody = JSONObject(
                    mapOf(
                        "email" to emailStr,
                        "smsCode" to codeStr
                    )
                )
                val url = "https://idaas.login-service.example/auth/email/verify-code/test"
                // The body is read whatever the HTTP status, so an error reply with a JSON body
                // still reaches the success check below. An empty or non-JSON body makes the
                // JSONObject constructor throw, which ends in the generic failure toast.
                val respStr = withContext(Dispatchers.IO) {
                    val req = Request.Builder()
                        .url(url)
                        .post(reqBody.toString().toRequestBody("application/json".toMediaType()))
                        .build()
                    http.newCall(req).execute().use { it.body?.string().orEmpty() }
                }
                val resp = withContext(Dispatchers.Default) { JSONObject(respStr) }

                // A missing or false success flag counts as failure. The lowercased code string
                // goes to StringUtils.getStringResNameSafe, and its result becomes the exception
                // message that the toast shows.
                if (!resp.optBoolean("success", false)) {
                    val errCode = resp.optString("code").lowercase()
                    throw RuntimeException(
                        StringUtils.getStringResNameSafe(
                            requireContext(),
                            errCode
                        )
                    )
                }

                val data = resp.optJSONObject("data") ?: throw RuntimeException("missing data")
                val user = data.optJSONObject("user") ?: throw RuntimeException("missing user data")

                val displayName = user.optString("name", emailStr.substringBefore("@"))
                val mail = user.optString("email", emailStr)

                val login = LoginParam(
                    skipVerify = true,
                    email = mail,
                    name = displayName,
                    domain = "login-service.example",
                    type = "Email"
                )

                // The callback runs before dismissal, while the sheet is still attached; with no
                // callback set, the sheet just closes. dismissAllowingStateLoss tolerates the
                // coroutine finishing after the host has saved its state.
                onParamReady?.invoke(login)
                dismissAllowingStateLoss()

            } catch (e: CancellationException) {
                throw e
            } catch (e: UnknownHostException) {
                Toast.makeText(
                    requireContext(),
                    "Network DNS error: ${e.message}",
                    Toast.LENGTH_LONG
                ).show()
            } catch (e: Throwable) {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.err_verify_failed, e.message ?: "error"),
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                // Resets the overlay and the duplicate-click flag whatever the outcome, so verify
                // can be tapped again after a failure.
                setLoading(false)
                verifying = false
            }
        }
    }

    private fun startCountdown(total: Int) {
        // Cancels any earlier loop first, so two loops never decrement secondsLeft together.
        countdownJob?.cancel()
        secondsLeft = total
        // Updating before the first delay shows the full count at once: 60, then 59 a second
        // later, down to the resend text when the loop ends at 0.
        updateCountdownUI()
        countdownJob = scope.launch {
            while (secondsLeft > 0) {
                delay(1000)
                secondsLeft -= 1
                updateCountdownUI()
            }
        }
    }

    private fun updateCountdownUI() {
        countdownText?.text = if (secondsLeft > 0)
            resources.getString(R.string.format_seconds_left, secondsLeft)
        else getString(R.string.action_resend)
        // Re-enables send as soon as secondsLeft reaches 0, provided the email is still valid.
        refreshSendEnabled()
    }

    // --- Utilities ---
    private fun simpleWatcher(after: () -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Only afterTextChanged calls the callback, once per edit.
        override fun afterTextChanged(s: Editable?) = after()
    }
}
