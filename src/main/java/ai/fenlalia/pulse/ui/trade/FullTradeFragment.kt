/*
 * A full trade form: the user picks order type, purchase type (shares or dollars), time in force
 * and trail type from dropdowns, and enters a symbol, prices and an amount, with the price fields
 * shown following the order type. Edits to most inputs schedule a debounced estimate of cost,
 * which uses a typed limit price when there is one and otherwise fetches the latest price through
 * AlpacaManager for the last used account. Buy and Sell build and validate a TradeSubmitParam,
 * check the symbol remotely, then open QuickTradeConfirmBottomSheet, refreshing the shared
 * HomeViewModel account after a successful order. The init steps in onViewCreated run in a fixed
 * order: option lists must exist before dropdowns are bound, and binding a dropdown fires its
 * selection callback at once.
 */
package ai.fenlalia.pulse.ui.trade

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.FragmentFullTradeBinding
import ai.fenlalia.pulse.manager.AlpacaManager
import ai.fenlalia.pulse.manager.GlobalSessionManager
import ai.fenlalia.pulse.model.SelectOption
import ai.fenlalia.pulse.model.TradeAccount
import ai.fenlalia.pulse.model.TradeSubmitParam
import ai.fenlalia.pulse.model.stock.HoldingAdapter
import ai.fenlalia.pulse.ui.common.KeyboardDismissHelper
import ai.fenlalia.pulse.ui.common.PulseBaseFragment
import ai.fenlalia.pulse.ui.common.holdingsTransformByAsset
import ai.fenlalia.pulse.ui.common.setupHoldingsList
import ai.fenlalia.pulse.ui.home.HomeViewModel
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hosts the trade form; holdings and account refreshes go through the activity scoped
 * HomeViewModel, so other screens of the same activity see the same data.
 */
class FullTradeFragment : PulseBaseFragment() {

    /**
     * Set in onCreateView and nulled in onDestroyView; async callbacks read this field rather than
     * binding, which throws once the view is gone.
     */
    private var _binding: FragmentFullTradeBinding? = null
    private val binding get() = _binding!!
    private val homeVM: HomeViewModel by activityViewModels()

    /**
     * Loaded asynchronously by initAccountAndBuyingPower and null until then; onSubmit refuses to
     * submit and updateEstCost skips the price fetch while it is null.
     */
    private var account: TradeAccount? = null
    private var holdingAdapter: HoldingAdapter? = null

    // Dropdown options
    private lateinit var orderTypeOptions: List<SelectOption>
    /**
     * Filled by initOptionSources, which must run before initDropdowns reads them.
     */
    private lateinit var purchaseTypeOptions: List<SelectOption>
    private lateinit var tifOptions: List<SelectOption>
    private lateinit var trailTypeOptions: List<SelectOption>

    // Selected values
    private var selectedOrderType: SelectOption? = null
    /**
     * These live on the fragment rather than the view, so after a back stack return they still
     * hold the last choices and initDropdowns prefers them over saved state.
     */
    private var selectedPurchaseType: SelectOption? = null
    private var selectedTif: SelectOption? = null
    private var selectedTrailType: SelectOption? = null

    // Live price debounce
    private var latestPriceJob: Job? = null

    private companion object {
        /**
         * Holds four keys in the fixed order order type, purchase type, time in force, trail type;
         * initDropdowns reads them back by index 0 to 3, and any entry may be null.
         */
        const val STATE_SELECTED_KEYS = "selected_keys"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFullTradeBinding.inflate(inflater, container, false)
        (binding.root.parent as? ViewGroup)?.removeView(binding.root)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // statusBars inset -> topAppBar
        ViewCompat.setOnApplyWindowInsetsListener(requireView().findViewById(R.id.topAppBar)) { v, insets ->
            val sb = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            v.updatePadding(top = sb.top)
            insets
        }

        initKeyboardDismiss()
        initTopAppBar()
        initOptionSources()
        // Each bindOptions call fires its callback right away, so visibility, the amount hint and
        // a first estimate are set here before the later init steps.
        initDropdowns(savedInstanceState)
        // Runs asynchronously; buying power shows "—" via money until the account arrives.
        initAccountAndBuyingPower()
        initHoldingsList()
        // Watchers are added after the dropdowns are bound, so the amount clear done during
        // binding does not yet schedule estimates or clear errors through them.
        initFormTextWatchers()
        initSubmitButtons()

        // initial visibility
        bootstrapInitialUi()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The dropdowns restore their text when the screen is recreated, so the choices behind
        // that text are kept too.
        outState.putStringArray(STATE_SELECTED_KEYS, arrayOf(selectedOrderType?.key, selectedPurchaseType?.key, selectedTif?.key, selectedTrailType?.key))
    }

    /** Tap outside EditText -> hide keyboard */
    private fun initKeyboardDismiss() {
        val editTexts = listOf(
            binding.etSymbol, binding.etLimitPrice, binding.etStopPrice, binding.etStopPrice2, binding.etLimitPrice2,
            binding.actTrailType, binding.etTrailValue,
            binding.actPurchaseType, binding.etAmount, binding.actTif,
        )
        // Taps on these views, which are not text fields, also hide the keyboard.
        val tapToHideViews = listOf(binding.btnBuy, binding.btnSell, binding.rvHoldings, binding.topAppBar)
        KeyboardDismissHelper.install(this, binding.root, editTexts, tapToHideViews)
    }

    private fun initTopAppBar() {
        binding.topAppBar.setNavigationOnClickListener {
            // Going through the dispatcher lets any registered back callbacks run before the
            // screen is popped.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun initOptionSources() {
        // Keys are the values sent in TradeSubmitParam and matched as literals in
        // applyOrderTypeVisibility, buildParam and updateEstCost; labels are only for display.
        orderTypeOptions = listOf(
            SelectOption("market", getString(R.string.order_type_market)),
            SelectOption("limit", getString(R.string.order_type_limit)),
            SelectOption("stop", getString(R.string.order_type_stop)),
            SelectOption("stop_limit", getString(R.string.order_type_stop_limit)),
            SelectOption("trailing_stop", getString(R.string.order_type_trailing_stop)),
        )

        purchaseTypeOptions = listOf(
            SelectOption("shares", getString(R.string.label_purchase_shares)),
            SelectOption("dollars", getString(R.string.label_purchase_dollars)),
        )

        tifOptions = listOf(
            SelectOption("day", getString(R.string.time_in_force_day)),
            SelectOption("gtc", getString(R.string.time_in_force_gtc)),
            SelectOption("ioc", getString(R.string.time_in_force_ioc)),
            SelectOption("fok", getString(R.string.time_in_force_fok)),
            SelectOption("opg", getString(R.string.time_in_force_opg)),
            SelectOption("cls", getString(R.string.time_in_force_cls)),
        )

        trailTypeOptions = listOf(
            SelectOption("trail_percent", getString(R.string.trail_percent)),
            SelectOption("trail_price", getString(R.string.trail_price)),
        )
    }

    private fun initDropdowns(savedInstanceState: Bundle?) {
        // A view made again (back stack, rotation) starts from the choices its restored text
        // shows: those still held here, else the saved ones, else the defaults.
        val saved = savedInstanceState?.getStringArray(STATE_SELECTED_KEYS)
        bindOptions(
            binding.actOrderType,
            orderTypeOptions,
            defaultKey = selectedOrderType?.key ?: saved?.get(0) ?: "market"
        ) { sel ->
            selectedOrderType = sel
            // Shows the price fields that belong to the new type, then re-estimates, since the
            // price used depends on it.
            applyOrderTypeVisibility()
            scheduleEstCost()
        }

        bindOptions(
            binding.actPurchaseType,
            purchaseTypeOptions,
            defaultKey = selectedPurchaseType?.key ?: saved?.get(1) ?: "shares"
        ) { sel ->
            selectedPurchaseType = sel
            // Also empties the amount, so switching purchase type always starts a fresh amount.
            applyAmountHint()
            scheduleEstCost()
        }

        // No re-estimate here: time in force does not enter the cost.
        bindOptions(
            binding.actTif,
            tifOptions,
            defaultKey = selectedTif?.key ?: saved?.get(2) ?: "day"
        ) { sel ->
            selectedTif = sel
        }

        bindOptions(
            binding.actTrailType,
            trailTypeOptions,
            defaultKey = selectedTrailType?.key ?: saved?.get(3) ?: "trail_percent"
        ) { sel ->
            selectedTrailType = sel
            clearFieldError(binding.tilTrailType)
            scheduleEstCost()
        }
    }

    private fun initAccountAndBuyingPower() {
        // Runs in the view lifecycle scope, so it is cancelled with the view and updateBuyingPower
        // never touches a destroyed binding.
        viewLifecycleOwner.lifecycleScope.launch {
            account = GlobalSessionManager.getAccountLastTimeUsed(requireContext(), false)
            updateBuyingPower()
        }
    }

    private fun initHoldingsList() {
        holdingAdapter = setupHoldingsList(
            requireContext(),
            binding.rvHoldings,
            viewLifecycleOwner,
            homeVM,
            holdingsTransformByAsset(false),
            R.drawable.divider
        )

        // Load holdings when none are cached yet
        if (homeVM.holdings.value.isNullOrEmpty()) {
            // Only fetches when the shared holdings are null or empty, so returning to this screen
            // reuses what is cached.
            homeVM.refreshAccount(requireContext(), false)
        }
    }

    private fun initFormTextWatchers() {
        // Symbol uppercase
        binding.etSymbol.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Locale.US keeps case mapping independent of the device language, so letters such
                // as "i" always become "I".
                val up = s?.toString()?.uppercase(Locale.US).orEmpty()
                // setText below triggers this watcher again; the second pass finds the text
                // already uppercase and stops, e.g. "aapl" becomes "AAPL" in one extra pass.
                if (up != s?.toString()) {
                    binding.etSymbol.setText(up)
                    // setText moves the cursor to the start, so it is put back at the end for
                    // continued typing.
                    binding.etSymbol.setSelection(up.length)
                }
                // Called on both passes of an uppercase rewrite; the debounce keeps just the last
                // call.
                scheduleEstCost()
            }
        })

        // Re-estimate cost on input
        binding.etLimitPrice.doAfterTextChanged { scheduleEstCost() }
        binding.etStopPrice.doAfterTextChanged { scheduleEstCost() }
        binding.etStopPrice2.doAfterTextChanged { scheduleEstCost() }
        binding.etLimitPrice2.doAfterTextChanged { scheduleEstCost() }
        binding.etTrailValue.doAfterTextChanged { scheduleEstCost() }
        binding.etAmount.doAfterTextChanged { scheduleEstCost() }

        // Clear error on input
        binding.etSymbol.doAfterTextChanged { clearFieldError(binding.tilSymbol) }
        binding.etLimitPrice.doAfterTextChanged { clearFieldError(binding.tilLimitPrice) }
        binding.etStopPrice.doAfterTextChanged { clearFieldError(binding.tilStopPrice) }
        binding.etStopPrice2.doAfterTextChanged { clearFieldError(binding.tilStopPrice2) }
        binding.etLimitPrice2.doAfterTextChanged { clearFieldError(binding.tilLimitPrice2) }
        binding.etTrailValue.doAfterTextChanged { clearFieldError(binding.tilTrailValue) }
        binding.etAmount.doAfterTextChanged { clearFieldError(binding.tilAmount) }
    }

    private fun initSubmitButtons() {
        // The side strings go straight into TradeSubmitParam.
        binding.btnBuy.setOnClickListener { onSubmit("buy") }
        binding.btnSell.setOnClickListener { onSubmit("sell") }
    }

    private fun bootstrapInitialUi() {
        applyOrderTypeVisibility()
        applyAmountHint()
    }

    // =========================
    // Dropdown helper
    // =========================

    private fun bindOptions(
        actv: AutoCompleteTextView,
        options: List<SelectOption>,
        defaultKey: String? = null,
        onSelected: (SelectOption) -> Unit
    ) {
        // Labels are mapped in the same order as options, so an adapter position is also an index
        // into options.
        val labels = options.map { it.label }
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, labels)
        actv.setAdapter(adapter)

        // A null or unknown key falls back to the first option, e.g. "gtc" gives index 1 and "xyz"
        // gives 0.
        val defaultIndex = options.indexOfFirst { it.key == defaultKey }.takeIf { it >= 0 } ?: 0
        // Passing false stops the text from filtering the dropdown list, which keeps positions
        // aligned with options; setText fires no item click, so the callback is called directly
        // below.
        actv.setText(options[defaultIndex].label, false)
        onSelected(options[defaultIndex])

        actv.setOnItemClickListener { _, _, position, _ ->
            onSelected(options[position])
        }
    }

    // =========================
    // UI logic
    // =========================

    private fun applyOrderTypeVisibility() {
        // With no selection it behaves as market, which hides every price field.
        val t = selectedOrderType?.key ?: "market"

        binding.tilLimitPrice.isVisible = (t == "limit")
        binding.tilStopPrice.isVisible = (t == "stop")
        // Stop limit uses its own group with separate stop and limit fields, read by buildParam
        // from etStopPrice2 and etLimitPrice2.
        binding.groupStopLimit.isVisible = (t == "stop_limit")
        binding.tilTrailType.isVisible = (t == "trailing_stop")
        binding.tilTrailValue.isVisible = (t == "trailing_stop")
    }

    private fun applyAmountHint() {
        val purchaseType = selectedPurchaseType?.key ?: "shares"
        val isDollars = purchaseType == "dollars"

        binding.tilAmount.hint = if (isDollars) getString(R.string.label_amount) else getString(R.string.label_qty)
        binding.tilAmount.prefixText = if (isDollars) "$" else null

        // Number keyboard; decimals only for dollar amounts
        binding.etAmount.inputType = if (isDollars) {
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        } else {
            InputType.TYPE_CLASS_NUMBER
        }
        // Only digits, plus the dot in dollar mode, can be typed; text such as "1.2.3" still
        // parses to null and fails validation in buildParam.
        binding.etAmount.keyListener = if (isDollars) DigitsKeyListener.getInstance("0123456789.") else DigitsKeyListener.getInstance("0123456789")
        // A share count would otherwise be read as dollars, or the reverse.
        binding.etAmount.setText("") // clear when switching
        clearFieldError(binding.tilAmount)
    }

    // =========================
    // Submit + confirm
    // =========================

    private fun onSubmit(side: String) {
        // buildParam marks the failing field itself and returns null.
        val param = buildParam(side) ?: return

        val acc = account ?: run {
            showFailedToast("Invalid account")
            return
        }

        // Validate the symbol before confirming
        AlpacaManager.asyncCheckStockSymbol(param.symbol, acc) { _, _, ok, _ ->
            // The reply may come after the user left the screen: then nothing is shown.
            activity?.runOnUiThread {
                // Shadows binding with the nullable field so a late reply does not touch a
                // destroyed view.
                val binding = _binding ?: return@runOnUiThread
                if (!ok) {
                    setFieldError(binding.tilSymbol, R.string.err_symbol_not_right)
                    return@runOnUiThread
                }
                clearFieldError(binding.tilSymbol)

                // launch confirm sheet
                val sheet = QuickTradeConfirmBottomSheet()
                // Parameters and listener are set before show so the sheet has them when it
                // starts.
                sheet.submitParam = param
                sheet.listener = object : QuickTradeConfirmBottomSheet.Listener {
                    override fun onOrderPlaced(success: Boolean, message: String) {
                        if (success) {
                            // A successful order refreshes the shared account state; the sheet's
                            // context is used inside its own callback.
                            homeVM.refreshAccount(sheet.requireContext(), true)
                        }
                    }
                }
                // Using childFragmentManager ties the sheet to this fragment's lifetime.
                sheet.show(childFragmentManager, "full_trade_review")
            }
        }
    }

    /**
     * Checks run in order: price fields for the order type, then symbol, then amount; the first
     * failure sets that field's error and returns null, so one press shows one new error, e.g. a
     * limit order with no price and no symbol flags only the limit price.
     */
    private fun buildParam(side: String): TradeSubmitParam? {
        val symbol = binding.etSymbol.text?.toString()?.trim().orEmpty()
        val orderType = selectedOrderType?.key ?: "market"
        val purchaseType = selectedPurchaseType?.key ?: "shares"
        val tif = selectedTif?.key ?: "day"

        // price fields
        var limitPrice: BigDecimal? = null
        var stopPrice: BigDecimal? = null

        var trailType: String? = null
        var trailValue: BigDecimal? = null

        when (orderType) {
            "market" -> {
                // ok
            }
            "limit" -> {
                limitPrice = binding.etLimitPrice.text?.toString()?.toBigDecimalOrNull()
                // Non-numeric text parses to null; zero and negative values are rejected too.
                if (limitPrice == null || limitPrice <= BigDecimal.ZERO) {
                    setFieldError(binding.tilLimitPrice, R.string.label_limit_price_is_required)
                    return null
                }
                clearFieldError(binding.tilLimitPrice)
            }
            "stop" -> {
                stopPrice = binding.etStopPrice.text?.toString()?.toBigDecimalOrNull()
                if (stopPrice == null || stopPrice <= BigDecimal.ZERO) {
                    setFieldError(binding.tilStopPrice, R.string.label_stop_price_is_required)
                    return null
                }
                clearFieldError(binding.tilStopPrice)
            }
            "stop_limit" -> {
                stopPrice = binding.etStopPrice2.text?.toString()?.toBigDecimalOrNull()
                limitPrice = binding.etLimitPrice2.text?.toString()?.toBigDecimalOrNull()

                if (stopPrice == null || stopPrice <= BigDecimal.ZERO) {
                    setFieldError(binding.tilStopPrice2, R.string.label_stop_price_is_required)
                    return null
                }
                clearFieldError(binding.tilStopPrice2)

                if (limitPrice == null || limitPrice <= BigDecimal.ZERO) {
                    setFieldError(binding.tilLimitPrice2, R.string.label_limit_price_is_required)
                    return null
                }
                clearFieldError(binding.tilLimitPrice2)
            }
            "trailing_stop" -> {
                // The trail value is checked before the type; because bindOptions always selects
                // an option, the type is normally set.
                trailType = selectedTrailType?.key
                trailValue = binding.etTrailValue.text?.toString()?.toBigDecimalOrNull()

                if (trailValue == null || trailValue <= BigDecimal.ZERO) {
                    setFieldError(binding.tilTrailValue, R.string.label_trail_stop_value_is_required)
                    return null
                }
                clearFieldError(binding.tilTrailValue)

                if (trailType.isNullOrEmpty()) {
                    setFieldError(binding.tilTrailType, R.string.label_trail_type_is_required)
                    return null
                }
                clearFieldError(binding.tilTrailType)
            }
            else -> {
                // unknown type: treat as market
            }
        }

        if (symbol.isBlank()) {
            setFieldError(binding.tilSymbol, R.string.label_symbol_is_required)
            return null
        }
        clearFieldError(binding.tilSymbol)

        // amount / qty
        val amountStr = binding.etAmount.text?.toString()?.trim()
        // In shares mode the key listener allows only digits, so this is a whole number there.
        val amountBd = amountStr?.toBigDecimalOrNull()
        if (amountBd == null || amountBd <= BigDecimal.ZERO) {
            val err = if (purchaseType == "dollars") {
                getString(R.string.label_buy_amount_is_required)
            } else {
                getString(R.string.label_qty_is_required)
            }
            setFieldError(binding.tilAmount, err)
            return null
        }
        clearFieldError(binding.tilAmount)

        // The asset class is always "us_equity"; arguments are positional, so their order must
        // match the TradeSubmitParam constructor.
        return TradeSubmitParam(
            side,
            symbol,
            "us_equity",
            orderType,
            purchaseType,
            amountBd,
            limitPrice,
            stopPrice,
            tif,
            trailType,
            trailValue
        )
    }

    // =========================
    // Est cost
    // =========================

    private fun scheduleEstCost() {
        // Each call cancels the pending job, so updateEstCost runs only after 200 ms without a new
        // call, e.g. typing "AAPL" quickly yields one update.
        latestPriceJob?.cancel()
        latestPriceJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(200)
            updateEstCost()
        }
    }

    private fun updateEstCost() {
        val purchaseType = selectedPurchaseType?.key ?: "shares"
        val orderType = selectedOrderType?.key ?: "market"

        val amount = binding.etAmount.text?.toString()?.toBigDecimalOrNull()
        val symbol = binding.etSymbol.text?.toString()?.trim().orEmpty()

        // In dollar mode the estimate is the amount itself, e.g. 150 shows "$150.00", and text
        // that does not parse shows "—".
        if (purchaseType == "dollars") {
            // dollars mode: est cost = amount
            binding.tvEstCostValue.text = amount?.let { money(it) } ?: "—"
            return
        }

        // shares mode: need qty * price
        val qty = amount?.toInt() ?: 0
        if (qty <= 0) {
            binding.tvEstCostValue.text = "—"
            return
        }

        // pick price based on order type
        val limitP = when (orderType) {
            "limit" -> binding.etLimitPrice.text?.toString()?.toBigDecimalOrNull()
            "stop_limit" -> binding.etLimitPrice2.text?.toString()?.toBigDecimalOrNull()
            else -> null
        }

        // A typed limit price is used without a network call, e.g. 10 shares at 12.50 show
        // "$125.00".
        if (limitP != null && limitP > BigDecimal.ZERO) {
            binding.tvEstCostValue.text = money(limitP.multiply(BigDecimal(qty)))
            return
        }

        // fetch latest price (market/stop/trailing etc.)
        val acc = account ?: return
        if (symbol.isBlank()) {
            binding.tvEstCostValue.text = "—"
            return
        }

        // A reply to an estimate that a later edit replaced is dropped, as is one that comes after
        // the user left the screen.
        val request = latestPriceJob
        AlpacaManager.asyncGetSymbolLatestPrice(symbol, acc) { _, _, ok, price, _ ->
            activity?.runOnUiThread {
                val binding = _binding ?: return@runOnUiThread
                if (request != latestPriceJob) return@runOnUiThread
                if (!ok) {
                    binding.tvEstCostValue.text = "—"
                    return@runOnUiThread
                }
                // Building from toString gives the decimal of price's printed form.
                val px = BigDecimal(price.toString())
                // E.g. a price of 187.32 for 3 shares shows "$561.96".
                val est = px.multiply(BigDecimal(qty))
                binding.tvEstCostValue.text = money(est)
            }
        }
    }

    private fun updateBuyingPower() {
        // A null account or buying power shows "—".
        binding.tvBuyingPowerValue.text = money(account?.buyingPower)
    }

    private fun money(x: BigDecimal?): String {
        if (x == null) return "—"
        // US dollar format fixed to two decimals, e.g. 1234.5 becomes "$1,234.50"; NumberFormat
        // rounds half even by default, so 12.345 becomes "$12.34".
        val nf = NumberFormat.getCurrencyInstance(Locale.US).apply {
            maximumFractionDigits = 2
            minimumFractionDigits = 2
        }
        return nf.format(x)
    }
}
