/*
 * Presents the sign-in screen and turns each of three sign-in routes into a LoginParam that
 * LocalUserManager.registerOrLoginByParam exchanges for login data, after which the screen
 * navigates to the entry destination and removes itself from the back stack. Google sign-in
 * returns through an activity-result launcher, and email sign-in gets its parameters from a
 * bottom-sheet callback. Apple sign-in opens the authorize page in a browser, then polls a server
 * exchange endpoint with a random state id until it yields user data or 60 attempts pass. The
 * fields pendingAppleState, pollingStarted and hasNavigated are shared by the Apple button,
 * onResume and the polling coroutine, so that one poll runs at a time and the Apple path navigates
 * once. Views are bound in onViewCreated, and until then the button handlers and setLoading have
 * no effect.
 */
package ai.fenlalia.pulse.ui.auth

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.auth.AuthAvailability
import ai.fenlalia.pulse.databinding.FragmentLoginBinding
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.model.LoginParam
import ai.fenlalia.pulse.ui.common.PulseBaseFragment
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import java.net.UnknownHostException
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class LoginFragment : PulseBaseFragment() {
    private var _binding: FragmentLoginBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    // Google
    private lateinit var googleSignInClient: GoogleSignInClient

    // Apple pending state
    private var pendingAppleState: String? = null
    /**
     * Set when a poll coroutine starts and cleared in its finally block; while it is set,
     * startPollingAndLogin returns early, so a button tap and a later onResume can't start a
     * second poll.
     */
    private var pollingStarted = false
    /**
     * Compared-and-set by the Apple poll before it navigates, and reset to false by
     * navigateToEntryAndPopLogin when it skips or fails, so a later result can still navigate.
     */
    private val hasNavigated = AtomicBoolean(false) // 防重复跳转

    // 视图引用
    private var btnApple: View? = null
    private var btnGoogle: View? = null
    private var btnEmail: View? = null

    private var loadingOverlay: View? = null

    /**
     * Shows the overlay and disables and dims the Apple and Google buttons while a request runs;
     * every reference is nullable, so calls made before initViewRefs do nothing.
     */
    private fun setLoading(loading: Boolean) {
        loadingOverlay?.visibility = if (loading) View.VISIBLE else View.GONE
        btnApple?.isEnabled = !loading
        btnGoogle?.isEnabled = !loading
        btnApple?.alpha = if (loading) 0.6f else 1f
        btnGoogle?.alpha = if (!loading) 1f else 0.6f
    }

    /**
     * Registered in a property initializer so that registration happens while the fragment is
     * created, which the Activity Result API requires before the fragment is started.
     */
    private val googleSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // 1) 取账号
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)

            // 2) 在 try 中解析并分发
            try {
                // getResult throws ApiException for a failed or cancelled sign-in, so the status
                // code reaches the first catch instead of a null account arriving.
                val account = task.getResult(ApiException::class.java)
                onGoogleSignedIn(account)
            } catch (ae: ApiException) {
                val code = ae.statusCode
                val codeStr = GoogleSignInStatusCodes.getStatusCodeString(code)
                Log.e("GSign", "Sign-in failed: code=$code ($codeStr)", ae)
                showFailedToast("Google 登录失败：$codeStr($code)", Toast.LENGTH_LONG)
            } catch (t: Throwable) {
                showFailedToast("Google 登录异常: ${t.message}", Toast.LENGTH_LONG)
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    // onResume 时的恢复逻辑
    private fun handleResumeFlow() {
        // Both keys come from the navigation arguments; an apple_state there replaces the
        // in-memory state, which lets a state handed to this screen resume its poll.
        val triggerPoll = arguments?.getBoolean("trigger_poll") ?: false
        val ps = arguments?.getString("apple_state")
        if (!ps.isNullOrBlank()) pendingAppleState = ps

        // Existing login data wins over any pending Apple state: the screen leaves at once and no
        // poll starts.
        if (LocalUserManager.hasLoginData()) {
            navigateToEntryAndPopLogin()
            return
        }
        val st = pendingAppleState
        // After an Apple button tap the poll is already running, so coming back from the browser
        // starts nothing new here; the wait before the first request is 800 ms when trigger_poll
        // is set and 1200 ms otherwise.
        if (!st.isNullOrBlank() && !pollingStarted) {
            setLoading(true)
            startPollingAndLogin(
                state = st,
                initialDelayMs = if (triggerPoll) 800L else 1200L
            )
        }
    }

    override fun onResume() {
        super.onResume()
        handleResumeFlow()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 绑定视图引用
        initViewRefs(view)

        // 初始化Google登录
        initGoogleSignIn()

        // 设置按钮监听
        initAppleButton()
        initGoogleButton()
        initEmailButton()
        // 协议点击
        initPolicyLinks()

    }

    /** 绑定所有视图引用 */
    private fun initViewRefs(view: View) {
        loadingOverlay = view.findViewById(R.id.login_loading_overlay)
        btnApple = view.findViewById(R.id.btnApple)
        btnGoogle = view.findViewById(R.id.btnGoogle)
        btnEmail = view.findViewById(R.id.btnEmail)
    }

    /** 初始化Google登录逻辑 */
    private fun initGoogleSignIn() {
        // DEFAULT_SIGN_IN plus requestEmail gives the account the id, email and display name that
        // onGoogleSignedIn reads.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(requireContext(), options)
    }

    /** 初始化Apple登录按钮 */
    private fun initAppleButton() {
        btnApple?.setOnClickListener {
            // The state sent to Apple is the URL-safe, unwrapped Base64 of a JSON object holding a
            // fresh UUID and the device language tag, while only the bare UUID is kept and later
            // sent as the exchange endpoint's state.
            val lang = Locale.getDefault().toLanguageTag()
            val stateId = UUID.randomUUID().toString()
            val stateJson = JSONObject(mapOf("id" to stateId, "lang" to lang)).toString()
            val stateB64 = Base64.encodeToString(stateJson.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP)
            pendingAppleState = stateId
            val authUrl = buildString {
                append("https://appleid.apple.com/auth/authorize")
                // With response_mode=form_post the authorization code is posted to the server's
                // redirect URI rather than to the app, so the app learns the outcome only through
                // the poll below.
                append("?response_type=code&response_mode=form_post")
                append("&client_id=").append(Uri.encode("YOUR_APPLE_SERVICES_ID"))
                append("&redirect_uri=").append(Uri.encode("https://api.company.example/app/apple/login/callback"))
                append("&scope=").append(Uri.encode("name email"))
                append("&state=").append(Uri.encode(stateB64))
            }
            setLoading(true)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)))
            // Polling starts right after the browser opens; the 3000 ms initial delay plus the
            // one-second delay before each request puts the first exchange call about 4 s after
            // the tap.
            startPollingAndLogin(state = stateId, initialDelayMs = 3000L)
        }
    }

    /** 初始化Google登录按钮 */
    private fun initGoogleButton() {
        val ctx = requireContext()
        // On an unsupported device the button is dimmed and disabled, yet a click listener is
        // still set to show the error text.
        if (!AuthAvailability.isGoogleSignInSupported(ctx)) {
            btnGoogle?.isEnabled = false
            btnGoogle?.alpha = 0.5f
            btnGoogle?.setOnClickListener {
                showFailedToast(R.string.err_google_signin_not_supported, Toast.LENGTH_LONG)
            }
        } else {
            btnGoogle?.setOnClickListener {
                // Signing out first clears the cached account so the sign-in intent doesn't
                // silently reuse the last one; the result comes back through googleSignInLauncher.
                googleSignInClient.signOut().addOnCompleteListener {
                    googleSignInLauncher.launch(googleSignInClient.signInIntent)
                }
            }
        }
    }

    /** 初始化Email登录按钮 */
    private fun initEmailButton() {
        // Built once per view and handed to the sheet; it runs the register-or-login call on the
        // IO dispatcher, saves the returned data before navigating, shows the retry message on a
        // null result or any exception, and always hides the overlay in finally.
        val onParamReady: (LoginParam) -> Unit = { login ->
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    setLoading(true)
                    val merged = withContext(Dispatchers.IO) { LocalUserManager.registerOrLoginByParam(login) }
                    if (merged != null) {
                        showFailedToast(R.string.msg_login_success)
                        LocalUserManager.saveLoginData(merged)
                        navigateToEntryAndPopLogin()
                    } else {
                        showFailedToast(R.string.err_login_failed_try_again, Toast.LENGTH_LONG)
                    }
                } catch (e: Exception) {
                    Log.e("Login", "email login failed", e)
                    showFailedToast(R.string.err_login_failed_try_again, Toast.LENGTH_LONG)
                } finally {
                    setLoading(false)
                }
            }
        }
        btnEmail?.setOnClickListener {
            // The tag passed to show is the one used to find a recreated sheet and hand it this
            // callback again.
            val sheet = EmailLoginBottomSheet.newInstance(onParamReady)
            sheet.show(parentFragmentManager, "EmailLoginSheet")
        }
        // A sheet the framework recreated (rotation, process restore) comes back without its
        // callback, so it gets this screen's again.
        (parentFragmentManager.findFragmentByTag("EmailLoginSheet") as? EmailLoginBottomSheet)?.onParamReady = onParamReady
    }

    /** 初始化协议链接点击 */
    private fun initPolicyLinks() {
        // The controller is captured once at view setup; both links open the same policy
        // destination and differ only in title and in the language-picked URL.
        val navController = findNavController()
        view?.findViewById<View>(R.id.tvTos)?.setOnClickListener {
            navController.navigate(
                R.id.action_login_to_policy,
                bundleOf(
                    "title" to getString(R.string.link_tos),
                    "url" to tosUrl
                )
            )
        }
        view?.findViewById<View>(R.id.tvPrivacy)?.setOnClickListener {
            navController.navigate(
                R.id.action_login_to_policy,
                bundleOf(
                    "title" to getString(R.string.link_privacy),
                    "url" to privacyUrl
                )
            )
        }
    }

    /**
     * Created on first use by the poll and shared by all its requests; retryOnConnectionFailure
     * lets OkHttp retry a failed connection before the loop counts the attempt as an error.
     */
    private val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .build()
    }

    private fun startPollingAndLogin(
        state: String,
        initialDelayMs: Long // 初次延迟（ms）
    ) {
        // A call while a poll is live returns at once, and the running poll keeps its own state.
        if (pollingStarted) return
        pollingStarted = true

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                if (initialDelayMs > 0) delay(initialDelayMs)
                // 调用换取端点，直到返回 loginData 或超时/失败
                val extracted = pollAppleSessionAndExchange(state)
                // The poll has ended, so the state it read is spent: a later resume doesn't poll it
                // again from the arguments.
                arguments?.remove("apple_state")
                // A null result means the attempts ran out or a success response came without a
                // loginData object.
                if (extracted == null) {
                    withContext(Dispatchers.Main) {
                        setLoading(false)
                        showFailedToast(R.string.err_apple_signin_timeout_or_failed, Toast.LENGTH_LONG)
                    }
                } else {
                    val merged = withContext(Dispatchers.IO) {
                        // runCatching turns a thrown error into null, so an exception and a null
                        // result both end in the retry message.
                        runCatching { LocalUserManager.registerOrLoginByParam(extracted) }.getOrNull()
                    }
                    withContext(Dispatchers.Main) {
                        // Only the first successful result navigates; once hasNavigated is set, a
                        // later success does nothing here.
                        if (merged != null && hasNavigated.compareAndSet(false, true)) {
                            navigateToEntryAndPopLogin()
                        } else if (merged == null) {
                            showFailedToast(R.string.err_login_failed_try_again, Toast.LENGTH_LONG)
                        }
                    }
                }
            } finally {
                // NonCancellable lets this run when the view's scope was cancelled, so polling can
                // start again on the next resume.
                withContext(NonCancellable + Dispatchers.Main) {
                    setLoading(false)
                }
                // Clearing the state here means a finished or cancelled poll leaves nothing for
                // handleResumeFlow to restart except what still sits in the arguments.
                pendingAppleState = null
                pollingStarted = false
            }
        }
    }

    /**
     * 每秒轮询一次换取 URL，最多 60 次后超时失败。
     * 成功时返回可用于 registerOrLoginByParam 的 LoginParam。
     */
    private suspend fun pollAppleSessionAndExchange(
        state: String
    ): LoginParam? = withContext(Dispatchers.IO) {
        // The state is added as a query parameter, so OkHttp percent-encodes it.
        val url = "https://api.company.example/app/apple/session/exchange"
            .toHttpUrl()
            .newBuilder()
            .addQueryParameter("state", state)
            .build()

        var attempt = 0
        // Post-increment: the check sees 0 to 59 and the body sees attempt 1 to 60, so there are
        // exactly 60 requests, each after a one-second delay, and the timeout takes at least 60 s
        // plus request time.
        while (attempt++ < 60) {
            delay(1000L)
            // Any error thrown inside, including malformed JSON, is logged by the catches below
            // and the loop goes on; only the attempt limit or a success response stops it.
            try {
                Log.d("AppleLogin", "[$attempt/60] polling ${url.encodedPath}")
                val req = Request.Builder().url(url).get().build()
                http.newCall(req).execute().use { resp ->
                    val body = resp.body?.string().orEmpty()
                    // 期望格式：
                    // {
                    //   "success": true,
                    //   "loginData": {...}
                    // }
                    if (!resp.isSuccessful || body.isBlank()) {
                        Log.w("AppleLogin", "Unexpected HTTP ${resp.code}, body=${body.take(200)}")
                        // return@use leaves only the use block, which closes the response, and the
                        // loop moves to the next attempt; a body with success false is handled the
                        // same way.
                        return@use
                    }
                    val json = JSONObject(body)
                    val ok = json.optBoolean("success", false)
                    if (!ok) {
                        return@use
                    }
                    // A success response without a loginData object ends the whole poll with null
                    // instead of retrying.
                    val loginJson = json.optJSONObject("loginData") ?: return@withContext null
                    // Built like the Google parameter, with false first; openId comes from the
                    // server's appUserId field.
                    return@withContext LoginParam(
                        false,
                        openId = loginJson.optString("appUserId") ?: "",
                        email = loginJson.optString("email"),
                        name = loginJson.optString("name"),
                        domain = "company.example",
                        type = "Apple"
                    )
                }
            } catch (e: UnknownHostException) {
                Log.e("AppleLogin", "DNS resolve failed: ${e.message}")
            } catch (e: Throwable) {
                Log.e("AppleLogin", "poll error: ${e.message}", e)
            }
        }

        Log.e("AppleLogin", "poll timeout after 60s")
        null
    }

    /**
     * A null account shows the empty-account message and stops before any network call.
     */
    private fun onGoogleSignedIn(account: GoogleSignInAccount?) {
        val param = account?.let {
            val gid = it.id
            val email = it.email
            val name = it.displayName
            val displayName = when {
                email != null -> email.substringBefore("@")
                name != null -> name
                else -> "User"
            }
            LoginParam(
                false,
                openId = gid.orEmpty(),
                email = email,
                name = displayName,
                domain = "company.example",
                type = "Google"
            )
        }
        if (param == null) {
            showFailedToast(R.string.err_login_failed_empty_account)
            return
        }
        // On success the returned data is saved before navigating, so hasLoginData is already true
        // when navigateToEntryAndPopLogin checks it.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val merged = withContext(Dispatchers.IO) { LocalUserManager.registerOrLoginByParam(param) }
                if (merged != null) {
                    showFailedToast(R.string.msg_login_success)
                    LocalUserManager.saveLoginData(merged)
                    navigateToEntryAndPopLogin()
                } else {
                    showFailedToast(R.string.err_login_failed_try_again, Toast.LENGTH_LONG)
                }
            } catch (e: Exception) {
                Log.e("Login", "registerOrLogin failed", e)
                showFailedToast(R.string.err_login_failed_try_again, Toast.LENGTH_LONG)
            }
        }
    }

    private val privacyUrl: String
        get() {
            // A tag containing the Hans script, such as "zh-Hans-CN", picks the -cn page; any
            // other tag starting with zh, such as "zh-TW", picks the -zh page, and every other
            // language gets the English page; tosUrl below follows the same rule.
            val lang = Locale.getDefault().toLanguageTag() // 例如 "en-US" / "zh-CN" / "zh-TW"
            return when {
                lang.startsWith("zh", ignoreCase = true) -> {
                    when {
                        lang.contains("Hans", ignoreCase = true) -> "https://legal.company.example/privacy-policy-cn.html"
                        else -> "https://legal.company.example/privacy-policy-zh.html"
                    }
                }

                else -> "https://legal.company.example/privacy-policy-en.html"
            }
        }

    private val tosUrl: String
        get() {
            val lang = Locale.getDefault().toLanguageTag() // 例如 "en-US" / "zh-CN" / "zh-TW"
            return when {
                lang.startsWith("zh", ignoreCase = true) -> {
                    when {
                        lang.contains("Hans", ignoreCase = true) -> "https://legal.company.example/terms-of-service-cn.html"
                        else -> "https://legal.company.example/terms-of-service-zh.html"
                    }
                }

                else -> "https://legal.company.example/terms-of-service-en.html"
            }
        }

    // 访问点名称
    private fun accessPointName(): String {
        return "pulse-us-01-ap"
    }

    // 跳到 Entry & 清理 Login
    private fun navigateToEntryAndPopLogin() {
        val nav = findNavController()

        // True when the fragment is attached and at least STARTED; only then is the current
        // destination compared with the login screen.
        val isAlive = isAdded && (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) ||
                lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
        val atLoginNow = if (isAlive)
            nav.currentDestination?.id == R.id.loginFragment
        else false
        // Navigation goes ahead when this screen is the current destination, or when saved login
        // data exists even if it isn't; otherwise the call is logged, skipped and hasNavigated is
        // reset.
        val okToNavigate = atLoginNow || LocalUserManager.hasLoginData()
        if (!okToNavigate) {
            Log.w(
                "LoginNav",
                "skip navigate: state=${this.lifecycle.currentState}, dest=${nav.currentDestination?.id}"
            )
            hasNavigated.set(false)
            return
        }

        try {
            nav.navigate(
                R.id.entryFragment,
                null,
                navOptions {
                    // The inclusive popUpTo removes the login screen from the back stack, so Back
                    // from the entry screen doesn't return here, and launchSingleTop avoids
                    // stacking a second entry screen on top of an existing one.
                    popUpTo(R.id.loginFragment) { inclusive = true }
                    launchSingleTop = true
                    restoreState = true
                })
        } catch (e: IllegalStateException) {
            Log.e("LoginNav", "navigate failed: ${e.message}", e)
            hasNavigated.set(false) // 失败允许再试
            showFailedToast(R.string.err_system_error, Toast.LENGTH_SHORT)
        }
    }

}
