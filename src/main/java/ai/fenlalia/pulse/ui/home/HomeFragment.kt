/*
 * Home screen that shows account funds and holdings from an activity-scoped HomeViewModel and
 * offers a quick market-order form. onViewCreated wires the header, loading indicator, holdings
 * list, fund labels, buttons and inputs, then requests data if no holdings are loaded yet. Edits
 * to the symbol or quantity start a debounced coroutine that checks the symbol and asks
 * AlpacaManager for a latest price; its callbacks move back to the UI thread and are dropped when
 * the view is gone or the input has changed since. A quick trade is validated locally, needs a
 * last-used account, and is confirmed in a bottom sheet whose success callback refreshes the
 * account and resets the inputs.
 */
package ai.fenlalia.pulse.ui.home

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.FragmentHomeBinding
import ai.fenlalia.pulse.manager.AlpacaAssetDBManager
import ai.fenlalia.pulse.manager.AlpacaManager
import ai.fenlalia.pulse.manager.GlobalSessionManager
import ai.fenlalia.pulse.model.TradeAccount
import ai.fenlalia.pulse.model.TradeSubmitParam
import ai.fenlalia.pulse.model.stock.HoldingAdapter
import ai.fenlalia.pulse.ui.common.KeyboardDismissHelper
import ai.fenlalia.pulse.ui.common.PulseBaseFragment
import ai.fenlalia.pulse.ui.common.bindCommonHeader
import ai.fenlalia.pulse.ui.common.setupHoldingsList
import ai.fenlalia.pulse.ui.common.showSwitchAccountSheetCommon
import ai.fenlalia.pulse.ui.trade.QuickTradeConfirmBottomSheet

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

/**
 * 主页 Fragment
 *
 * 负责展示账户摘要、持仓列表，并提供快速交易入口；
 * “进入完整交易” 按钮导航到下单中心。
 *
 * 设计要点：
 * - ViewModel 采用 activityViewModels 与全局共享（账户/持仓等全局变更数据）；
 * - 通过 withAliveBinding / isAdded / binding 空值判断，避免异步回调与 View 生命周期不一致；
 * - 视图销毁时主动清空 RecyclerView adapter 与 binding 引用，防止内存泄漏。
 */
class HomeFragment : PulseBaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; `binding` throws outside that window, so
     * asynchronous paths read `_binding` or go through withAliveBinding instead.
     */
    private var _binding: FragmentHomeBinding? = null
    private val binding get() = _binding!!

    /** 持仓 RecyclerView Adapter */
    private lateinit var holdingAdapter: HoldingAdapter

    /** 与全局共享的主页 ViewModel */
    private val homeVM: HomeViewModel by activityViewModels()

    /**
     * Holds at most one pending estimate coroutine; every edit cancels the previous one, so only
     * the last edit within 220 ms reaches the network calls.
     */
    private var latestPriceJob: Job? = null

    /** 是否隐藏金额（****）。与图标联动。 */
    private var hideAmounts = true

    /** 防重复导航，避免快速连点导致多次跳转 */
    private var navigatingToFullTrade = false

    /**
     * Safe accessor: run block only when fragment view is alive and binding is valid.
     * Prevents crashes from stray callbacks after view destruction.
     */
    private inline fun withAliveBinding(block: FragmentHomeBinding.() -> Unit) {
        // A null binding means the view was destroyed, and `isAdded` false means the fragment is
        // detached; either way the block is skipped silently.
        val b = _binding ?: return
        if (!isAdded) return
        b.block()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 恢复“隐藏金额”的用户偏好（配置变更/进程回收后依旧保持）。
        hideAmounts = savedInstanceState?.getBoolean("hideAmounts") ?: true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 顶部栏：通用账户头部与切换账户入口
        initHeader()

        // 全局加载态
        initLoadingObserver()

        // 持仓列表：HoldingAdapter + 订阅 holdings LiveData
        initHoldingList()
        // Must run after initHoldingList, because the observer calls the lateinit holdingAdapter,
        // and LiveData delivers a current value as soon as observation starts.
        observeHoldings()

        // 账户资金：订阅 ViewModel.account（LiveData）并更新三项文案
        observeAccountFunds()

        // 初始化资金展示占位（“****”）
        initFundsPlaceholders()

        // 手动刷新按钮：强制刷新账户数据
        initRefreshButton()
        initHideAmountToggle()
        // 安装键盘隐藏助手并传入豁免视图
        initKeyboardDismiss()

        // 快速交易（Quick Trade）：输入处理 + 提交按钮
        initQuickTradeInputs()
        initQuickTradeButton()

        // 进入完整交易（全屏下单）：导航到 FullTrade 页面
        initEnterFullTradeButton()

        // 首次兜底：若无持仓则拉取一次账户+持仓
        bootstrapDataIfEmpty()
    }

    override fun onResume() {
        super.onResume()
        // 返回该页后静默刷新
        homeVM.refreshAccount(requireContext(), false)

        // 返回页面时重置导航 flag，确保可再次点击“进入完整交易”
        navigatingToFullTrade = false
        _binding?.enterFullTradeButton?.isEnabled = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // 记忆用户已切换的金额隐藏/显示偏好。
        outState.putBoolean("hideAmounts", hideAmounts)
    }

    override fun onDestroyView() {
        // 取消预估价格协程
        latestPriceJob?.cancel()
        latestPriceJob = null

        // 清理 View 引用
        _binding?.holdingList?.adapter = null
        _binding = null

        super.onDestroyView()
    }

    private fun initHeader() {
        // The trailing lambda opens the shared switch-account sheet for homeVM.
        binding.includeHeader.bindCommonHeader(
            this,
            viewLifecycleOwner,
            homeVM
        ) { showSwitchAccountSheetCommon(homeVM) }
    }


    private fun initLoadingObserver() {
        // A null loading value counts as false, so the spinner is hidden.
        homeVM.loading.observe(viewLifecycleOwner) { loading ->
            showLoading(loading == true)
        }
    }

    private fun initHoldingList() {
        // The trailing `{ it }` lambda returns its argument unchanged.
        holdingAdapter = setupHoldingsList(
            requireContext(),
            binding.holdingList,
            viewLifecycleOwner,
            homeVM,
            { it }
        )
    }

    private fun observeHoldings() {
        homeVM.holdings.observe(viewLifecycleOwner) { rows ->
            holdingAdapter.submit(rows)
        }
    }

    private fun observeAccountFunds() {
        // Null accounts are ignored, so whatever the fund labels already show stays in place.
        homeVM.account.observe(viewLifecycleOwner) { acc ->
            if (acc != null) {
                renderFunds(acc)
            }
        }
    }


    /** 初始化三项资金展示为占位（****） */
    private fun initFundsPlaceholders() {
        // When amounts are visible, each label keeps its current text (the layout default on first
        // creation).
        binding.totalAssetsValue.text = if (hideAmounts) "****" else binding.totalAssetsValue.text
        binding.cashValue.text = if (hideAmounts) "****" else binding.cashValue.text
        binding.stockValue.text = if (hideAmounts) "****" else binding.stockValue.text
    }

    /**
     * 手动刷新按钮
     *
     * 点击后调用 VM.refreshAccount(force=true)，这里仅触发一次请求。
     */
    private fun initRefreshButton() {
        binding.refreshButton.setOnClickListener {
            homeVM.refreshAccount(requireContext(), true)
        }
    }

    private fun initHideAmountToggle() {
        binding.switchHideStatusButton.setOnClickListener {
            // Visibility is toggled locally; the new value is written to the saved-state bundle in
            // onSaveInstanceState.
            hideAmounts = !hideAmounts
            // 按钮图标：true 显示“close”，false 显示“eye”
            binding.switchHideStatusButton.setImageResource(
                if (hideAmounts) R.drawable.ic_visibility_off
                else R.drawable.ic_visibility
            )
            // 切换时立即应用占位/显示
            if (hideAmounts) {
                binding.totalAssetsValue.text = "****"
                binding.cashValue.text = "****"
                binding.stockValue.text = "****"
            } else {
                // 切回显示后，若已有账户数据则立即渲染；同时顺带刷新一次数据
                homeVM.account.value?.let { renderFunds(it) }
                // Un-hiding renders the cached account at once and also requests a non-forced
                // refresh, so stale numbers are replaced when fresh data arrives.
                homeVM.refreshAccount(requireContext(), false)
            }
        }
    }

    private fun initKeyboardDismiss() {
        // a tap on the list or the buttons also hides the keyboard
        KeyboardDismissHelper.install(
            fragment = this,
            rootView = binding.root,
            editTexts = listOf(binding.symbolInput, binding.qtyInput),
            tapToHideViews = listOf(
                binding.holdingList,
                binding.switchHideStatusButton,
                binding.refreshButton,
            ),
        )
    }

    /**
     * AllCaps is appended to the existing filters rather than replacing them, so any filters
     * declared in the layout still apply.
     */
    private fun initQuickTradeInputs() {
        // 标的输入转大写
        binding.symbolInput.filters = binding.symbolInput.filters + InputFilter.AllCaps()

        // 两个输入变化时更新预估（带 220ms 防抖）
        binding.symbolInput.addTextChangedListener(object : TextWatcher {
            // Both watchers react only after the text has changed and send every edit to the same
            // debounced scheduler.
            override fun afterTextChanged(s: Editable?) =
                scheduleUpdateEstCost()

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) = Unit
        })
        binding.qtyInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                scheduleUpdateEstCost()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) = Unit

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) = Unit
        })

        // 用户开始编辑时清除错误
        attachClearErrorOnChange(binding.symbolInput, binding.tilSymbol)
        attachClearErrorOnChange(binding.qtyInput, binding.tilQty)
    }

    private fun initQuickTradeButton() {
        binding.quickTradeButton.setOnClickListener {
            onQuickTradeClicked()
        }
    }

    private fun initEnterFullTradeButton() {
        binding.enterFullTradeButton.setOnClickListener {
            val controller = findNavController()
            val destination = controller.currentDestination
            // 仅当确实位于 HomeFragment 时才允许跳转
            if (destination?.id != R.id.navigation_home) return@setOnClickListener
            // 防止重复触发
            if (navigatingToFullTrade) return@setOnClickListener
            // The flag and the disabled button block double taps until onResume resets both when
            // the user comes back.
            navigatingToFullTrade = true
            binding.enterFullTradeButton.isEnabled = false
            controller.navigate(
                R.id.action_home_to_fullTrade,
                null,
                navOptions { launchSingleTop = true }
            )
        }
    }

    private fun bootstrapDataIfEmpty() {
        // 仅当列表为空时拉取一次
        val current = homeVM.holdings.value
        // isNullOrEmpty covers both a holdings value that was never loaded (null) and an empty
        // list.
        if (current.isNullOrEmpty()) homeVM.refreshAccount(requireContext(), false)
    }

    private fun showLoading(show: Boolean) {
        // GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
        binding.progress.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun renderFunds(acc: TradeAccount) {
        // 根据隐藏金额偏好渲染数值；隐藏时显示****
        binding.totalAssetsValue.text =
            if (hideAmounts) "****" else money(acc.portfolioValue)
        binding.cashValue.text =
            if (hideAmounts) "****" else money(acc.cash)
        binding.stockValue.text =
            if (hideAmounts) "****" else money(acc.longMarketValue)
    }

    /**
     * A null value shows an em dash, so a missing field still renders as a value.
     */
    private fun money(x: BigDecimal?): CharSequence {
        if (x == null) return "—"
        // The format is fixed to US dollars with exactly two decimals whatever the device locale;
        // for example, 1234.5 becomes "$1,234.50".
        return NumberFormat.getCurrencyInstance(Locale.US).apply {
            maximumFractionDigits = 2
            minimumFractionDigits = 2
        }.format(x)
    }

    /**
     * 预估更新（防抖）
     *
     * 逻辑：输入变更后延迟 220ms，取当前账户；
     * 校验代码是否存在（不存在且输入未变时提示），存在则请求最新价。
     */
    private fun scheduleUpdateEstCost() {
        // The cancel happens before validation, so clearing a field also stops a lookup already in
        // flight.
        latestPriceJob?.cancel()
        val currentBinding = _binding ?: return
        val symbolNow = currentBinding.symbolInput.text?.toString().orElseEmpty()
        // Non-numeric or empty quantity text becomes 0; for example, "abc" gives 0 and the method
        // returns before launching.
        val qtyNow = currentBinding.qtyInput.text?.toString()?.toIntOrNull() ?: 0
        if (symbolNow.isBlank() || qtyNow <= 0) return
        // symbolNow and qtyNow are taken before the delay, and the callbacks compare against this
        // snapshot rather than rereading the state.
        latestPriceJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(220)
            // The fragment may have detached during the 220 ms delay, and then context is null.
            val ctx = context ?: return@launch
            val account = GlobalSessionManager.getAccountLastTimeUsed(ctx, false) ?: return@launch
            // 先校验代码存在
            AlpacaManager.asyncCheckStockSymbol(symbolNow, account) { _, _, exists, _ ->
                if (!exists) {
                    // The SDK callback may arrive off the main thread; a null activity means the
                    // result is dropped.
                    activity?.runOnUiThread {
                        withAliveBinding {
                            // 仅当当前输入仍与本轮快照一致时才提示
                            if (symbolInput.text?.toString().orElseEmpty() != symbolNow) return@withAliveBinding
                            // 符号不存在：使用专用提示
                            showFailedToast(R.string.err_symbol_is_not_existed)
                        }
                    }
                    return@asyncCheckStockSymbol
                }
                // The price request is made only after the symbol is confirmed to exist, and it
                // reuses the same account and symbol snapshot.
                AlpacaManager.asyncGetSymbolLatestPrice(symbolNow, account) { _, _, success, price, err ->
                    if (!success) return@asyncGetSymbolLatestPrice
                    activity?.runOnUiThread {
                        withAliveBinding {
                            if (symbolInput.text?.toString().orElseEmpty() != symbolNow) return@withAliveBinding
                        }
                    }
                }
            }
        }
    }

    // 快速交易：本地二次校验与按钮逻辑
    private fun onQuickTradeClicked() {
        val symbol = binding.symbolInput.text?.toString().orEmpty()
        val qty = binding.qtyInput.text?.toString()?.toIntOrNull()

        var hasErr = false
        // 需校验该代码是否在可交易资产表中存在
        val assetName = AlpacaAssetDBManager.nameForSymbol(
            requireContext(),
            symbol
        )
        // Symbol errors take priority in this order: blank gives "required", unknown gives
        // "invalid", and otherwise the error is cleared. Both fields are always checked, so both
        // errors can appear at once.
        if (symbol.isBlank()) {
            setFieldError(binding.tilSymbol, R.string.label_symbol_is_required); hasErr = true
        } else if (assetName.isNullOrBlank()) {
            setFieldError(binding.tilSymbol, R.string.label_symbol_invalidate); hasErr = true
        } else {
            clearFieldError(binding.tilSymbol)
        }
        // Zero, negative and non-numeric quantities (null from toIntOrNull) all show the same
        // required-quantity error.
        if (qty == null || qty <= 0) {
            setFieldError(binding.tilQty, R.string.label_qty_is_required); hasErr = true
        } else clearFieldError(binding.tilQty)
        if (hasErr) return

        // 确认当前账户可用后再弹出确认面板
        viewLifecycleOwner.lifecycleScope.launch {
            val ctx = requireContext()
            // Without a last-used account, a failure toast is shown and no sheet opens.
            val account = GlobalSessionManager.getAccountLastTimeUsed(ctx, false) ?: run {
                showFailedToast(R.string.err_invalid_account); return@launch
            }
            // 用 Bottom Sheet 承接二次确认
            showQuickTradeSheet(symbol, qty!!)
        }
    }

    private fun showQuickTradeSheet(symbol: String, qty: Int) {
        // Any checked id other than the sell button, including none checked, produces a buy order.
        val side = if (binding.sideToggle.checkedButtonId == binding.btnSell.id) "sell" else "buy"
        // Quick trades are always a US-equity market order for whole shares with day
        // time-in-force; for example, quantity 5 becomes BigDecimal 5.
        val param = TradeSubmitParam(
            side = side,
            symbol = symbol,
            assetsType = "us_equity",
            orderType = "market",
            purchaseType = "shares",
            buyAmount = BigDecimal(qty),
            tifValue = "day"
        )
        val sheet = QuickTradeConfirmBottomSheet()
        sheet.submitParam = param
        sheet.listener = object : QuickTradeConfirmBottomSheet.Listener {
            // Only success is handled here; the refresh uses the sheet's context, so nothing runs
            // if the sheet is already detached.
            override fun onOrderPlaced(success: Boolean, message: String) {
                if (success) {
                    // 刷新账户与持仓
                    sheet.context?.let { ctx ->
                        homeVM.refreshAccount(ctx, true)
                        // 成功后清空输入（1 股），并保留 Side 开关当前值
                        withAliveBinding {
                            symbolInput.setText("")
                            // Resetting the text fires the watchers, but with an empty symbol
                            // scheduleUpdateEstCost returns before launching.
                            qtyInput.setText("1")
                        }
                    }
                }
            }
        }
        // Shown on the parent fragment manager with a fixed tag, and it gets its parameters and
        // listener through properties set just before.
        sheet.show(parentFragmentManager, "quick_trade_review")
    }

    /** 把 CharSequence? 转为安全字符串 */
    private fun CharSequence?.orElseEmpty(): String = this?.toString() ?: ""
}
