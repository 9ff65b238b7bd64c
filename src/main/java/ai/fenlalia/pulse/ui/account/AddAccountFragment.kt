/*
 * Adds an Alpaca trade account from a pasted key and secret, or an anonymous placeholder account
 * when none is registered yet. A save runs as a chain of suspend steps on the view lifecycle
 * scope: the key pair is checked to detect an account type, then the full account is fetched from
 * that type's base URL and looked up by account id. It is then made the current session account
 * and, if new, registered. Storage and network steps switch to Dispatchers.IO, while locking the
 * UI and showing dialogs stay on the main thread. Both save paths end in the same confirmation
 * bottom sheet, whose result refreshes the session and restarts navigation to a destination chosen
 * by whether the session is anonymous.
 */
package ai.fenlalia.pulse.ui.account

import ai.fenlalia.pulse.MainActivity
import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.FragmentAddAccountBinding
import ai.fenlalia.pulse.manager.AlpacaManager
import ai.fenlalia.pulse.manager.GlobalSessionManager
import ai.fenlalia.pulse.manager.LocalEntityManager
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.model.TradeAccount
import ai.fenlalia.pulse.nav.AppNavigator
import ai.fenlalia.pulse.ui.common.ConfirmActionBottomSheet
import ai.fenlalia.pulse.ui.common.KeyboardDismissHelper
import ai.fenlalia.pulse.ui.common.PulseBaseFragment

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Its only state is the view binding; the key and secret are read from the fields again at each
 * save.
 */
class AddAccountFragment : PulseBaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment does not keep the view
     * hierarchy after the view is gone.
     */
    private var _binding: FragmentAddAccountBinding? = null
    /**
     * Shared by showSavedDialog and the result listener in onViewCreated; both must use the same
     * string, or the confirmation never reaches the listener.
     */
    private val REQ_KEY_ACCOUNT_ADDED = "req_account_added"

    /**
     * Throws if read outside the view lifetime, for example from a callback that runs after
     * onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentAddAccountBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Paired with onPause, the bottom navigation is hidden only while this screen is in the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        // 完全隐藏底部导航栏
        requireActivity().findViewById<View>(R.id.nav_view)?.let { navView ->
            navView.visibility = View.GONE
        }
    }

    /**
     * Runs on every pause, so leaving the screen by any route shows the bar again.
     */
    override fun onPause() {
        super.onPause()
        // 显示底部导航栏
        requireActivity().findViewById<View>(R.id.nav_view)?.let { navView ->
            navView.visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The anonymous-button setup runs last and starts an async load, so that button's
        // visibility can change after the view is first drawn.
        initTopAppBar()
        initPlatformLabel()
        initSecretFieldAsPassword()
        initPasteButtons()
        initValidationListeners()
        initImeDoneAction()
        initSaveButton()
        initNotifyTexts()
        initKeyboardDismiss()
        initAnonymousQuickCreateButton()
        // Bound to viewLifecycleOwner, so the listener is removed with the view and registered
        // again when the view is recreated; the bottom sheet is shown on this same
        // parentFragmentManager.
        parentFragmentManager.setFragmentResultListener(
            REQ_KEY_ACCOUNT_ADDED,
            viewLifecycleOwner
        ) { _, bundle ->
            val confirmed = bundle.getBoolean(ConfirmActionBottomSheet.RES_CONFIRMED, false)
            // A result without the flag counts as false, as does a cancel, and leaves the user on
            // this screen.
            if (confirmed) {
                // 1) 刷新全局会话数据
                GlobalSessionManager.refreshSessionData()
                (requireActivity() as? MainActivity)?.syncBottomNavForSession()
                // 2) 在协程里判断当前 session 是否匿名，选择重启的目的地
                viewLifecycleOwner.lifecycleScope.launch {
                    // Anonymous sessions restart to auto trades and all others to home;
                    // showAlreadyAddedDialog repeats this same branch.
                    val anon =
                        LocalUserManager.isCurrentSessionAnonymous(requireContext())
                    if (anon) {
                        AppNavigator.restartToAutoTrades(this@AddAccountFragment)
                    } else {
                        AppNavigator.restartToHome(this@AddAccountFragment)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so views are not referenced past the view's lifetime.
        _binding = null
    }

    /* ---------------------------------------------------------------------
     * 顶部与平台标签
     * --------------------------------------------------------------------- */
    private fun initTopAppBar() {
        // Going through the dispatcher lets any registered back callbacks run before the default
        // back behaviour.
        binding.topAppBar.setNavigationOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun initPlatformLabel() {
        // The label is fixed because buildBaseAccount only builds Alpaca accounts.
        binding.tvPlatform.text = getString(R.string.platform_alpaca)
    }

    /* ---------------------------------------------------------------------
     * 密码可见切换 & 输入校验
     * --------------------------------------------------------------------- */
    private fun initSecretFieldAsPassword() {
        // 开启系统切换按钮
        binding.tilAccessSecret.isPasswordVisibilityToggleEnabled = true
        // 输入类型：密码（由 toggle 控制是否显示明文）
        binding.etAccessSecret.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    /**
     * Only the access key field gets the paste icon; the secret field's end icon is the visibility
     * toggle.
     */
    private fun initPasteButtons() {
        binding.tilAccessKey.setEndIconOnClickListener {
            pasteFromClipboardInto(binding.etAccessKey)
        }
    }

    /**
     * An error set by validateInputs disappears on the first edit and is set again only on the
     * next save attempt.
     */
    private fun initValidationListeners() {
        binding.etAccessKey.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                clearFieldError(binding.tilAccessKey)
            }
        })
        binding.etAccessSecret.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                clearFieldError(binding.tilAccessSecret)
            }
        })
    }

    private fun initImeDoneAction() {
        // Done on the secret field starts the same save as the button; returning true consumes the
        // action, and false leaves other actions to the default handling.
        binding.etAccessSecret.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSaveClicked()
                true
            } else {
                false
            }
        }
    }

    /* ---------------------------------------------------------------------
     * 保存按钮 / 流程调度
     * --------------------------------------------------------------------- */
    private fun initSaveButton() {
        binding.btnSave.setOnClickListener { onSaveClicked() }
    }

    private fun initNotifyTexts() {
        binding.tvNotifyTitle.text = getString(R.string.add_account_notify_title)
        binding.tvNotifyBody.text = getString(R.string.add_account_notify_body)
    }

    private fun initKeyboardDismiss() {
        // Registers both inputs with the helper and adds the notice body as a tap target that also
        // hides the keyboard.
        KeyboardDismissHelper.install(
            fragment = this,
            rootView = binding.root,
            editTexts = listOf(binding.etAccessKey, binding.etAccessSecret),
            // 点击“注意事项正文”时也收起键盘
            tapToHideViews = listOf(binding.tvNotifyBody)
        )
    }

    /**
     * The trimmed values are used for both validation and the network calls, so whitespace around
     * a pasted key never reaches detection.
     */
    private fun onSaveClicked() {
        val key = binding.etAccessKey.text?.toString()?.trim().orEmpty()
        val secret = binding.etAccessSecret.text?.toString()?.trim().orEmpty()

        // On a failed check nothing is locked; the field errors are the only feedback.
        if (!validateInputs(key, secret)) return

        // Locking before the coroutine starts stops a second tap or Done press from starting a
        // parallel save.
        lockUi(true)

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // 1) 检测账户类型
                val detectedAccountType: String = detectAccountType(key, secret)
                // "UNKNOWN" is the one result treated as a rejected key pair; no fetch or storage
                // call is made after it.
                if (detectedAccountType == "UNKNOWN") {
                    // 失败：出弹窗
                    lockUi(false)
                    showInvalidKeyDialog()
                    return@launch
                }

                // 2) 拉取完整账户信息
                val baseUrl: String =
                    GlobalSessionManager.getAlpacaBaseUrl(detectedAccountType)
                // The base account carries only the type and credentials; the account returned by
                // fetchFullAccountInfo supplies the accountId used in the duplicate check.
                val baseAccount = buildBaseAccount(detectedAccountType, key, secret)
                val full = fetchFullAccountInfo(baseUrl, baseAccount)

                // 3) 按 accountId 查是否已配置
                val existingCfg = findExistingAccount(full.accountId)

                // 4) 设置“当前会话交易账户”
                setCurrentSessionAccount(full)

                // The session account is set before this check, so it is set even for an account
                // that already exists; only registration is skipped.
                if (existingCfg != null) {
                    lockUi(false)
                    showAlreadyAddedDialog()
                    return@launch
                }

                // 5) 注册到全局列表

                val success: Boolean = registerNewAccount(full)

                // Unlocked before either outcome is shown, so the form is usable again if the user
                // stays.
                lockUi(false)
                if (success) {
                    // 6) 注册成功 → 等待确认回调后再刷新会话并重启
                    showSavedDialog()
                } else {
                    showFailedToast(R.string.save_failed)
                }
            } catch (e: CancellationException) {
                // The user left the screen: nothing is left to unlock or show.
                throw e
            } catch (e: Exception) {
                // 异常兜底
                lockUi(false)
                // Any other failure, from detection, fetching or local storage, is shown as a
                // network error with the exception message.
                showNetworkErrorDialog(e)
            }
        }
    }

    /**
     * Checks both fields instead of stopping at the first: key "" with secret "x" sets the key
     * error, clears the secret error, and returns false.
     */
    private fun validateInputs(key: String, secret: String): Boolean {
        var ok = true
        if (key.isBlank()) {
            setFieldError(binding.tilAccessKey, getString(R.string.text_access_key_required))
            ok = false
        } else clearFieldError(binding.tilAccessKey)

        if (secret.isBlank()) {
            setFieldError(binding.tilAccessSecret, getString(R.string.text_access_secret_required))
            ok = false
        } else clearFieldError(binding.tilAccessSecret)

        return ok
    }

    /* ---------------------------------------------------------------------
     * 保存流程的各步骤子方法
     * --------------------------------------------------------------------- */
    private suspend fun detectAccountType(key: String, secret: String): String {
        // Detection goes through AlpacaManager off the main thread; the caller gets the type
        // string back on its own dispatcher.
        return withContext(Dispatchers.IO) {
            AlpacaManager.detectAccountType(key, secret)
        }
    }

    private fun buildBaseAccount(accountType: String, key: String, secret: String): TradeAccount {
        // 名为 Alpaca 的 TradeAccount，包含 key/secret/type
        return TradeAccount(
            "Alpaca",
            accountType = accountType,
            accessKey = key,
            accessSecret = secret
        )
    }

    private suspend fun fetchFullAccountInfo(baseUrl: String, base: TradeAccount): TradeAccount {
        return withContext(Dispatchers.IO) {
            // 返回“完整的账户信息”
            AlpacaManager.fetchFullAccountInfo(baseUrl, base)
        }
    }

    /**
     * accountId comes from the fetched account, so a fetch that gives no id skips the lookup and
     * the account is treated as new.
     */
    private suspend fun findExistingAccount(accountId: String?): TradeAccount? {
        // 按 accountId 查，为空直接返回 null
        if (accountId.isNullOrBlank()) return null
        return withContext(Dispatchers.IO) {
            LocalEntityManager.fetchTradeAccountByAccountId(
                requireContext(), accountId
            )
        }
    }

    /**
     * onSaveClicked ignores this Boolean; a failure here shows only if it throws.
     */
    private suspend fun setCurrentSessionAccount(full: TradeAccount): Boolean {
        return withContext(Dispatchers.IO) {
            LocalEntityManager.setCurrentSessionTradeAccount(
                requireContext(), full
            )
        }
    }

    /**
     * This result alone decides between the success sheet and the save-failed toast.
     */
    private suspend fun registerNewAccount(full: TradeAccount): Boolean {
        // 返回注册结果
        return withContext(Dispatchers.IO) {
            LocalEntityManager.registerTradeAccount(
                requireContext(), full
            )
        }
    }

    /* ---------------------------------------------------------------------
     * 弹窗与提示
     * --------------------------------------------------------------------- */
    private fun showInvalidKeyDialog() {
        // A null click listener means OK just dismisses the dialog, leaving the form filled for
        // another try.
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.invalid_access_key_secret))
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    private fun showAlreadyAddedDialog() {
        // Not cancelable, so OK is the only way to close it, and OK always refreshes the session
        // and restarts.
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.dlg_account_already_added_title))
            .setMessage(getString(R.string.dlg_account_already_added_content))
            .setPositiveButton(R.string.ok) { _, _ ->
                GlobalSessionManager.refreshSessionData()
                // Unlike the sheet listener in onViewCreated, this path does not call
                // syncBottomNavForSession before restarting.
                viewLifecycleOwner.lifecycleScope.launch {
                    val anon =
                        LocalUserManager.isCurrentSessionAnonymous(requireContext())
                    if (anon) {
                        AppNavigator.restartToAutoTrades(this@AddAccountFragment)
                    } else {
                        AppNavigator.restartToHome(this@AddAccountFragment)
                    }
                }
            }
            .setCancelable(false)
            .show()
    }

    private fun showSavedDialog() {
        // This only shows the sheet; the listener registered in onViewCreated under
        // REQ_KEY_ACCOUNT_ADDED acts on the user's choice.
        ConfirmActionBottomSheet.newInstance(
            requestKey = REQ_KEY_ACCOUNT_ADDED,
            title = getString(R.string.save_success),
            message = getString(R.string.save_new_trade_account_success_content),
            positive = getString(R.string.ok),
            negative = getString(R.string.label_cancel),
            danger = false
        ).show(parentFragmentManager, ConfirmActionBottomSheet.TAG)
    }

    private fun showNetworkErrorDialog(e: Exception) {
        // A null exception message is passed as an empty string, so the formatted text still has
        // its argument.
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.error))
            .setMessage(getString(R.string.err_network_failed_with_desc, e.message ?: ""))
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /* ---------------------------------------------------------------------
     * 工具：从剪贴板粘贴
     * --------------------------------------------------------------------- */
    private fun pasteFromClipboardInto(target: EditText) {
        // Only the first clip item is read; a missing clip, an item without text, or blank text
        // all lead to the empty-clipboard toast.
        val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val text = cm.primaryClip?.getItemAt(0)?.text?.toString()
        if (!text.isNullOrBlank()) {
            target.setText(text.trim())
            // Moves the caret to the end of the pasted text so further typing appends.
            target.setSelection(target.text?.length ?: 0)
        } else {
            showFailedToast(R.string.clipboard_empty, Toast.LENGTH_SHORT)
        }
    }

    /**
     * Same shape as onSaveClicked without detection or the duplicate check; the result of
     * setCurrentSessionTradeAccount is discarded, so success reflects registration only.
     */
    private fun onAddAnonymousClicked() {
        lockUi(true)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // 1) 构造“匿名账户”对象
                val anon = buildAnonymousAccount()

                // 2) 设置为当前会话 + 注册到本地库（IO）
                val success = withContext(Dispatchers.IO) {
                    // 设为当前会话交易账户
                    LocalEntityManager.setCurrentSessionTradeAccount(requireContext(), anon)
                    // 持久化注册
                    LocalEntityManager.registerTradeAccount(requireContext(), anon)
                }

                lockUi(false)
                if (success) {
                    // 3) 展示“保存成功”底部条，用户确认后由 onViewCreated 中注册的同一 REQ_KEY 监听
                    //    刷新 session 并重启
                    showSavedDialog()
                } else {
                    showFailedToast(R.string.save_failed)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                lockUi(false)
                showNetworkErrorDialog(e)
            }
        }
    }

    private fun buildAnonymousAccount(): TradeAccount {
        // 平台名 "None"，其余标识字段固定为 "ANONYMOUS"
        val acc = TradeAccount("None", "ANONYMOUS", "ANONYMOUS", "ANONYMOUS", "", "")
        // 通过反射把 number 和 accountId 也设为 "ANONYMOUS"，失败时忽略
        runCatching {
            // getDeclaredField searches only the runtime class itself, not its superclasses; a
            // missing field or a failed set is swallowed by runCatching, and the field keeps its
            // constructor value.
            val f = acc::class.java.getDeclaredField("number")
            f.isAccessible = true
            f.set(acc, "ANONYMOUS")
        }
        runCatching {
            val f = acc::class.java.getDeclaredField("accountId")
            f.isAccessible = true
            f.set(acc, "ANONYMOUS")
        }
        return acc
    }

    private fun initAnonymousQuickCreateButton() {
        // 仅当“全局一个都没有”时才显示按钮；否则隐藏
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // The registered accounts are loaded on IO and only whether the list is empty is used.
            val anyExists = LocalEntityManager
                .loadAllRegisteredTradeAccounts(requireContext())
                .isNotEmpty()

            // The visibility and the click listener are applied together on Main, so the anonymous
            // button does nothing until this load finishes.
            withContext(Dispatchers.Main) {
                binding.btnAddAnonymous.visibility =
                    if (anyExists) View.GONE else View.VISIBLE
                binding.anonymousDividerContainer.visibility =
                    if (anyExists) View.GONE else View.VISIBLE

                binding.btnAddAnonymous.setOnClickListener {
                    onAddAnonymousClicked()
                }
            }
        }
    }

    /**
     * The save button, the anonymous button and the two fields are toggled. The progress indicator
     * shows while they are disabled.
     */
    private fun lockUi(lock: Boolean) {
        // Also used by the anonymous path, so one lock covers both save flows and their shared
        // inputs.
        binding.btnSave.isEnabled = !lock
        binding.btnAddAnonymous.isEnabled = !lock
        binding.etAccessKey.isEnabled = !lock
        binding.etAccessSecret.isEnabled = !lock
        // The progress indicator's visibility always follows the lock flag, so it hides whenever
        // the controls are enabled again.
        binding.progress.visibility = if (lock) View.VISIBLE else View.GONE
    }
}
