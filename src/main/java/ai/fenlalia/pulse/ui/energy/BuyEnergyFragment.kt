/*
 * Shows a fixed list of three energy packs with the user's balance and takes payment for a tapped
 * pack through PayPal, Alipay or Stripe, plus a Google Play Billing path. A tap opens a pay-method
 * dialog, which routes to one checkout method. Each checkout builds an order from the logged-in
 * user, the pack's SKU code and price, then hands it to a payment manager or backend. On success
 * it shows a success sheet whose action then runs in a coroutine. The billing path caches product
 * details by id, and every purchase it reports is consumed before being verified with the server.
 */
package ai.fenlalia.pulse.ui.energy

import ai.fenlalia.pulse.R
import ai.fenlalia.pulse.databinding.FragmentBuyEnergyBinding
import ai.fenlalia.pulse.manager.LocalUserManager
import ai.fenlalia.pulse.manager.PixelTradeManager
import ai.fenlalia.pulse.model.HfProduct
import ai.fenlalia.pulse.pay.PayPalCheckoutManager
import ai.fenlalia.pulse.pay.PfAlipayPaymentManager
import ai.fenlalia.pulse.ui.common.PulseBaseFragment
import ai.fenlalia.pulse.ui.energy.adapter.BuyEnergyAdapter
import ai.fenlalia.pulse.ui.energy.stripe.CreateIntentRequest
import ai.fenlalia.pulse.ui.energy.stripe.StripeBackend
import ai.fenlalia.pulse.ui.energy.stripe.VATCalculator
import ai.fenlalia.pulse.ui.energy.widget.PayMethodSelectDialog
import ai.fenlalia.pulse.ui.energy.widget.PayMethodSelectDialog.PaymentMethod as PayMethod
import ai.fenlalia.pulse.utils.EnvUtils
import ai.fenlalia.pulse.utils.launchWhenStarted
import ai.fenlalia.pulse.utils.safeUi
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.gson.Gson
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.math.BigDecimal
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Implements PurchasesUpdatedListener so that the billing client built in initBillingClient
 * delivers purchase results to onPurchasesUpdated.
 */
class BuyEnergyFragment : PulseBaseFragment(), PurchasesUpdatedListener {

    /**
     * Set in onCreateView and nulled in onDestroyView, so it is non-null only while the view
     * exists.
     */
    internal var _binding: FragmentBuyEnergyBinding? = null
    /**
     * Throws outside the view lifecycle. Callbacks that finish after onDestroyView must not touch
     * it.
     */
    private val binding get() = _binding!!

    /**
     * Each row click opens the pay-method dialog for that product rather than starting a purchase
     * directly.
     */
    private val adapter by lazy { BuyEnergyAdapter { product -> showWebsitePayDialog(product) } }
    /**
     * Only assigned by initBillingClient; consumePurchase, queryInAppProducts and
     * startPlayBillingCheckout need that call first.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Built in onViewCreated; every Stripe result arrives at onPaymentSheetResult.
     */
    private lateinit var paymentSheet: PaymentSheet

    // ProductDetails cache: productId -> ProductDetails
    private val productDetailsMap: MutableMap<String, ProductDetails> = mutableMapOf()

    // 回到前台后要执行的 UI 任务
    private var pendingDialog: (() -> Unit)? = null
    private val gson by lazy { Gson() }
    /**
     * One shared client for server verification calls, with a 15 s connect timeout and 20 s read
     * and write timeouts.
     */
    private val httpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Runs a success dialog that a PayPal result deferred while the fragment was not resumed. It
     * is cleared afterwards so it shows only once.
     */
    override fun onResume() {
        super.onResume()
        // 页面从第三方页面回来了，安全地显示对话框
        pendingDialog?.invoke()
        pendingDialog = null
    }

    /**
     * Builds the catalogue locally. Product ids match those queried from Play Billing and are
     * mapped to SKU codes at checkout; prices are decimal strings parsed later for VAT.
     */
    private fun loadProducts(): List<HfProduct> {
        return listOf(
            HfProduct(
                productId = "pulse_force_120",
                productName = getStringResKey("pulse_force_120_title"),
                productDesc = getStringResKey("pulse_force_120_desc"),
                currency = "USD",
                price = "3.99",
                energy = "30",
                index = "0",
                priceCn = "$3.99"
            ),
            HfProduct(
                productId = "pulse_force_800",
                productName = getStringResKey("pulse_force_800_title"),
                productDesc = getStringResKey("pulse_force_800_desc"),
                currency = "USD",
                price = "24.99",
                energy = "200",
                index = "0",
                priceCn = "$24.99"
            ),
            HfProduct(
                productId = "pulse_force_2000",
                productName = getStringResKey("pulse_force_2000_title"),
                productDesc = getStringResKey("pulse_force_2000_desc"),
                currency = "USD",
                price = "59.99",
                energy = "500",
                index = "0",
                priceCn = "$59.99"
            )
        )
    }

    /**
     * Looks up a string resource by the lowercased key, for example "pulse_force_120_title". If
     * there is no resource, the key itself is shown.
     */
    private fun getStringResKey(key: String): String {
        val resId = this.resources.getIdentifier(
            key.lowercase(Locale.US), "string", requireContext().packageName
        )
        // getIdentifier returns 0 when no resource matches.
        return if (resId != 0) getString(resId) else key
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBuyEnergyBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Sets up the toolbar and list, loads the balance, wires pull-to-refresh and registers the
     * payment sheet.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.topAppBar.title = getString(R.string.label_buy_energy)
        binding.topAppBar.setNavigationOnClickListener {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter

        // Shows the local product list at once; no network call is needed for it.
        adapter.submitList(loadProducts())

        // 拉取用户余额
        launchWhenStarted {
            // Suspends until the balance is available. The UI update runs through safeUi with the
            // binding supplier.
            val balance = LocalUserManager.awaitUserAvailableBalance()
            safeUi({ _binding }) {
                ViewCreatedPointsUpdater(this@BuyEnergyFragment, balance).update()
            }
        }

        // 下拉刷新更新余额
        binding.swipeRefresh.setOnRefreshListener {
            // Balance refresh runs in a coroutine while the list is resubmitted synchronously.
            launchWhenStarted { refreshInBackground(this@BuyEnergyFragment) }
            adapter.submitList(loadProducts())
            // The spinner is stopped immediately and does not wait for the balance refresh to
            // finish.
            binding.swipeRefresh.isRefreshing = false
        }

        // Created during view setup because PaymentSheet registers for an activity result, which
        // must happen before the fragment is started.
        paymentSheet = PaymentSheet(this, ::onPaymentSheetResult)
    }

    /**
     * Registers this fragment as purchase listener and allows pending one-time purchases. Once
     * setup reports OK, it queries the three pack ids.
     */
    private fun initBillingClient() {
        billingClient = BillingClient.newBuilder(requireContext()).setListener(this)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            ).build()

        // These ids must match the productId values in loadProducts, because productDetailsMap is
        // keyed by them.
        val readyAction = { queryInAppProducts(listOf("pulse_force_120", "pulse_force_800", "pulse_force_2000")) }

        // The connection is asynchronous. Product details are requested only after a successful
        // setup callback.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    readyAction()
                } else {
                    showFailedToast("Billing init failed: ${billingResult.debugMessage}")
                }
            }

            override fun onBillingServiceDisconnected() { /* 可考虑重连 */
            }
        })
    }

    /**
     * Fetches details for one-time (INAPP) products and caches them by productId for checkout and
     * price lookup.
     */
    private fun queryInAppProducts(productIds: List<String>) {
        val productList = productIds.map { productId ->
            QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build()
        }

        val params = QueryProductDetailsParams.newBuilder().setProductList(productList.toList())
            .build()

        billingClient.queryProductDetailsAsync(
            params
        ) { billingResult, productDetailsResult ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                // A null list is treated as empty.
                val list = productDetailsResult.productDetailsList ?: emptyList()
                if (list.isNotEmpty()) {
                    // The cache is replaced only when at least one result came back, so an empty
                    // reply leaves earlier entries intact.
                    productDetailsMap.clear()
                    list.forEach { pd -> productDetailsMap[pd.productId] = pd }
                } else {
                    showFailedToast("No ProductDetails returned.")
                }
            } else {
                showFailedToast("Query failed: ${billingResult.debugMessage}")
            }
        }
    }

    /**
     * Launches the Play purchase screen for a cached product. The outcome comes back through
     * onPurchasesUpdated, not through this method.
     */
    private fun startPlayBillingCheckout(product: HfProduct) {
        val productId = product.productId

        // If details are not cached, it shows a toast, re-queries that single id and returns
        // without launching.
        val productDetails = productDetailsMap[productId] ?: run {
            // 未查询到就立刻提示，并再次查询一次（可选）
            showFailedToast("Product not available: $productId")
            queryInAppProducts(listOf(productId))
            return
        }

        // 构造 Billing Flow
        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails).build()

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams)).build()

        // 启动购买
        val result = billingClient.launchBillingFlow(requireActivity(), billingFlowParams)
        // A non-OK result means the purchase UI did not open, so no purchase callback will follow.
        if (result.responseCode != BillingResponseCode.OK) {
            showFailedToast("Launch billing failed: ${result.debugMessage}")
        }
    }

    /**
     * Maps each PaymentSheet outcome to a success sheet or a toast. Completed, Failed and Canceled
     * are all the cases handled.
     */
    private fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult) {
        when(paymentSheetResult) {
            is PaymentSheetResult.Completed ->  {
                // 充值成功
                showSuccessSheet(getString(R.string.payment_finished), getString(R.string.payment_finished_success)) {
                    // The post-payment action starts only after the user acts on the success
                    // sheet.
                    launchWhenStarted { stripeSuccessAction(this@BuyEnergyFragment)  }
                }
            }
            is PaymentSheetResult.Failed -> {
                showFailedToast(getString(R.string.stripe_pay_failed))
            }
            is PaymentSheetResult.Canceled -> {
                showFailedToast(getString(R.string.payment_cancelled), Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Shows the spinner, checks the login and builds a VAT-split order for PayPal. The result is
     * delivered possibly while another screen is in front.
     */
    private fun startPayPalCheckout(item: HfProduct) {

        // The spinner is turned off on every exit: the login failure, onStarted and onResult.
        binding.swipeRefresh.isRefreshing = true
        val user = LocalUserManager.getCurrentLoginData()?.user
        // A null user or a null or empty userId both count as not logged in, which makes the !! on
        // the next line hold.
        if (user?.userId.isNullOrEmpty()) {
            binding.swipeRefresh.isRefreshing = false
            showFailedToast(getString(R.string.please_login_first), Toast.LENGTH_SHORT)
            return
        }
        // 获取用户id
        val userId = user!!.userId!!
        // Every "HF" in the account string is removed to form tenantId. This line assumes account
        // is non-null.
        val tenantId = LocalUserManager.getCurrentLoginData()!!.user!!.account!!.replace("HF", "")
        val bundleId = requireContext().packageName
        val productId = PixelTradeManager.shared.getSkuCode(item.productId)
        // The country comes from the first configured locale. If the lookup throws or returns
        // null, it falls back to "US".
        val countryCode: String = runCatching {
            resources.configuration.locales[0].country
        }.getOrNull()?.uppercase() ?: "US"
        val currency = item.currency.uppercase()
        // An unparseable price becomes zero rather than failing.
        val base = item.price.toBigDecimalOrNull() ?: BigDecimal.ZERO
        val vat = VATCalculator.computeForNet(base, countryCode, currency)

        // 增值税计算完成后，调用 PayPalCheckoutManager 开始支付
        val grossStr = vat.gross.toPlainString()
        // toPlainString keeps amounts in plain decimal form, with no exponent notation in the
        // request.
        val netStr = vat.net.toPlainString()
        val taxStr = vat.tax.toPlainString()

        // 获取环境
        val environment = EnvUtils.getEnvironment()

        val description = item.productName
        // 调用 PayPalCheckoutManager 开始支付
        PayPalCheckoutManager.startCheckout(
            activity = requireActivity(),
            // 构建订单请求体，传递VAT计算结果
            params = linkedMapOf(
                "userId" to userId,
                "tenantId" to tenantId,
                "bundleId" to bundleId,
                "productId" to productId,
                "productType" to "CONSUMABLE",
                "gross" to grossStr,           // 含VAT金额
                "currency" to currency,
                "net" to netStr,               // 净金额（不含VAT）
                "tax" to taxStr,               // VAT金额
                "country" to countryCode,      // 国家代码
                "description" to description,
                "environment" to environment,
                "returnUrl" to "pulseforce://paypal-redirect"
            ),
            onStarted = { done, _ ->
                binding.swipeRefresh.isRefreshing = false
                if (!done) {
                    // done == false means the order was not created, so no onResult is expected
                    // from that attempt.
                    showFailedToast(getString(R.string.paypal_create_order_failed))
                }
            },
            onResult = { res ->
                binding.swipeRefresh.isRefreshing = false
                if (res.success) {
                    // Wrapped in a lambda so it can either run now or be stored for onResume.
                    val successAction = {
                        showSuccessSheet(getString(R.string.payment_finished), getString(R.string.payment_finished_success)) {
                            launchWhenStarted { payPalSuccessAction(this@BuyEnergyFragment) }
                        }
                    }
                    // When the payment flow returns before the fragment is resumed, the dialog is
                    // deferred to onResume instead of being shown on a paused screen.
                    if (!isResumed) { pendingDialog = successAction } else { successAction() }
                } else {
                    showFailedToast(res.message ?: getString(R.string.payment_failed_try_later))
                }
            })
    }

    /**
     * Builds a CNY order from priceCn with zero tax and hands it to the Alipay manager.
     */
    private fun startAliPayCheckout(item: HfProduct) {
        // Checked before showing the spinner, so this exit needs no spinner reset.
        if (!PfAlipayPaymentManager.isAlipayInstalled(requireActivity())) {
            showFailedToast(getString(R.string.alipay_not_installed))
            return
        }
        binding.swipeRefresh.isRefreshing = true
        val user = LocalUserManager.getCurrentLoginData()?.user
        if (user?.userId.isNullOrEmpty()) {
            binding.swipeRefresh.isRefreshing = false
            showFailedToast(getString(R.string.please_login_first))
            return
        }

        // 获取用户id
        val userId = LocalUserManager.getCurrentLoginData()!!.user!!.userId!!
        // Same tenantId rule as the other checkouts: every "HF" is removed from the account.
        val tenantId = LocalUserManager.getCurrentLoginData()!!.user!!.account!!.replace("HF", "")
        val bundleId = requireContext().packageName
        val productId = PixelTradeManager.shared.getSkuCode(item.productId)

        // 调用 PfAlipayPaymentManager 开始支付
        val orderBody = linkedMapOf(
            "userId" to userId,
            "tenantId" to tenantId,
            "bundleId" to bundleId,
            "productId" to productId,
            "productType" to "CONSUMABLE",
            "gross" to item.priceCn.ifBlank { "0" },      // 使用人民币金额
            "net" to item.priceCn.ifBlank { "0" },
            "tax" to "0",
            "currency" to "CNY",                          // 人民币
            "description" to "${item.productName} : ${item.productDesc}",
            "environment" to EnvUtils.getEnvironment(),
        )

        // onStarted reports order creation and onResult the payment outcome. Only onStarted clears
        // the spinner here.
        PfAlipayPaymentManager.createOrderAndPay(
            activity = requireActivity(),
            params = orderBody,
            onStarted = { done, _ ->
                binding.swipeRefresh.isRefreshing = false
                if (!done) {
                    showFailedToast(getString(R.string.alipay_create_order_failed))
                }
            },
            onResult = { res ->
                if (res.isSuccess) {
                    // 支付充值成功
                    showSuccessSheet(getString(R.string.payment_finished), getString(R.string.payment_finished_success)) {
                        launchWhenStarted { aliPaySuccessAction(this@BuyEnergyFragment) }
                    }
                } else if (res.isCancelled) {
                    showFailedToast(getString(R.string.payment_cancelled), Toast.LENGTH_SHORT)
                } else if (res.isProcessing) {
                    showFailedToast(getString(R.string.payment_processing), Toast.LENGTH_SHORT)
                    // 这里可以选择 轮询服务端订单状态 或提示用户稍后在订单页查看。
                } else {
                    // A blank memo falls back to the generic failure message.
                    showFailedToast(res.memo.takeIf { it.isNotBlank() }
                        ?: getString(R.string.payment_failed_try_later))
                }
            })
    }

    /**
     * Requests a payment intent from the backend on a worker thread, then presents PaymentSheet on
     * the UI thread.
     */
    private fun startStripeCheckout(item: HfProduct) {
        binding.swipeRefresh.isRefreshing = true
        // 取得当前用户信息
        val user = LocalUserManager.getCurrentLoginData()?.user
        // Requires both user and account. The account is used for tenantId below.
        if (user == null || user.account == null) {
            binding.swipeRefresh.isRefreshing = false
            showFailedToast(R.string.please_login_first)
            return
        }
        // 获取用户id
        val userId = LocalUserManager.getCurrentLoginData()!!.user!!.userId ?: run {
            binding.swipeRefresh.isRefreshing = false
            showFailedToast(R.string.please_login_first)
            return
        }
        val tenantId = LocalUserManager.getCurrentLoginData()!!.user!!.account!!.replace("HF", "")
        val bundleId = requireContext().packageName
        val productId = PixelTradeManager.shared.getSkuCode(item.productId)
        // Same country fallback as PayPal, but uppercased with Locale.ROOT so the result does not
        // depend on the device language.
        val country = runCatching { requireContext().resources.configuration.locales[0].country }.getOrNull()?.uppercase(Locale.ROOT) ?: "US"
        val currency = item.currency.uppercase(Locale.ROOT)
        val base = item.price.toBigDecimalOrNull() ?: BigDecimal.ZERO
        val vat = VATCalculator.computeForNet(base, country, currency)
        // Stripe amounts are in minor units. A scale of 0 means the currency has no decimals, so
        // the multiplier is 1; otherwise it is 100.
        val minor = if (vat.scale == 0) BigDecimal.ONE else BigDecimal("100")
        // For example, a gross of 4.79 at scale 2 becomes 479. toInt drops any fraction left after
        // multiplying.
        val gross = vat.gross.multiply(minor).toInt()
        val net = vat.net.multiply(minor).toInt()
        val tax = vat.tax.multiply(minor).toInt()

        val request = CreateIntentRequest(
            userId = userId,
            tenantId = tenantId,
            bundleId = bundleId,
            productId = productId,
            productType = "CONSUMABLE",
            amount = gross,
            net = net,
            tax = tax,
            currency = currency.lowercase(Locale.ROOT),
            country = country,
            description = item.productName
        )

        // Sandbox builds post to the test endpoint, so test and live intents stay separate.
        val path = if (EnvUtils.isSandbox()) {
            "/pixelforce/stripe/pay/create_payment_intent/test"
        } else {
            "/pixelforce/stripe/pay/create_payment_intent"
        }
        val apiHost = "api.backend.example"
        // Network work stays off the main thread. All UI changes are posted back with
        // runOnUiThread.
        Thread {
            val result = StripeBackend.createPaymentIntent(apiHost, path, request)
            requireActivity().runOnUiThread {
                binding.swipeRefresh.isRefreshing = false
                // A failed result shows the error toast and skips the success branch below.
                if (result.exceptionOrNull() != null) {
                    showFailedToast(R.string.err_stripe_create_payment_order_failed)
                }
                // 后端成功后：初始化并展示 PaymentSheet
                if (result.isSuccess) {
                    // Safe to unwrap because isSuccess was checked.
                    val resp = result.getOrNull()!!
                    // Stripe is configured with the publishable key returned by the backend before
                    // the sheet is presented with the client secret.
                    com.stripe.android.PaymentConfiguration.init(requireContext(), resp.publishableKey)
                    paymentSheet.presentWithPaymentIntent(resp.clientSecret, PaymentSheet.Configuration(merchantDisplayName = "PulseForce"))
                }
            }
        }.start()
    }

    /**
     * Opens the method picker in the child fragment manager and dispatches the choice to the
     * matching checkout.
     */
    private fun showWebsitePayDialog(data: HfProduct) {
        // 弹出支付方式选择对话框
        PayMethodSelectDialog.show(this.childFragmentManager) { payMethod ->
            when (payMethod) {
                PayMethod.PayPal -> {
                    // 启动 PayPal 支付流程
                    startPayPalCheckout(data)
                }

                PayMethod.AliPay -> {
                    // 启动支付宝支付流
                    startAliPayCheckout(data)
                }

                PayMethod.Stripe -> {
                    startStripeCheckout(data)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding; later binding access throws.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * For an OK result, each purchase in PURCHASED state is consumed and then verified by the
     * server. Purchases in other states are ignored.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult, purchases: MutableList<Purchase>?
    ) {
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // Only the first product id of a purchase is used for verification and price
                    // lookup.
                    val googleProductId = purchase.products.firstOrNull().orEmpty()
                    if (googleProductId.isEmpty()) {
                        showFailedToast("Product id missing in purchase")
                    } else {
                        // 1. consume
                        consumePurchase(purchase.purchaseToken) { consumed ->
                            if (!consumed) {
                                // If consumption fails, the server is not called for that
                                // purchase.
                                showFailedToast(getString(R.string.payment_failed_try_later)); return@consumePurchase
                            }
                            // 2. 发送后端验证
                            sendPurchaseToServer(purchase.purchaseToken, googleProductId) { ok ->
                                if (ok) {
                                    // 3. 成功提示
                                    showSuccessSheet(getString(R.string.payment_finished), getString(R.string.payment_finished_success)) {
                                        launchWhenStarted { purchaseSuccessAction(this@BuyEnergyFragment) }
                                    }
                                } else {
                                    showFailedToast(getString(R.string.payment_failed_try_later))
                                }
                            }
                        }
                    }
                }
            }
        } else if (billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
            showFailedToast(getString(R.string.payment_cancelled))
        } else {
            showFailedToast("Billing failed: ${billingResult.debugMessage}")
        }
    }

    /**
     * Posts the purchase token with user and price data to the verify endpoint. It reports true
     * only when the HTTP call succeeds and the JSON "status" is numerically 0.
     */
    private fun sendPurchaseToServer(purchaseToken: String, googleProductId: String, onDone: (Boolean) -> Unit) {
        // Local request type serialized by Gson. Null fields such as originalOrderId are left out
        // of the JSON.
        @Keep
        data class GoogleVerifyRequest(
            val userId: String? = null,
            val tenantId: String? = null,
            val account: String? = null,
            val bundleId: String? = null,
            val productId: String? = null,
            val purchaseToken: String? = null,
            val productType: String? = null,
            val originalOrderId: String? = null,
            val country: String? = null,
            val gross: String? = null,
            val currency: String? = null,
        )

        val login = LocalUserManager.getCurrentLoginData()
        val user = login?.user
        // Without a logged-in user the call fails immediately, with no request.
        if (user?.userId.isNullOrEmpty()) { onDone(false); return }
        val userId = user!!.userId!!
        // tenantId strips every "HF" from the account. The raw account is also sent separately.
        val tenantId = user.account!!.replace("HF", "")
        val account = LocalUserManager.getCurrentLoginData()!!.user!!.account
        val bundleId = requireContext().packageName
        // currency
        val pd = productDetailsMap[googleProductId]
        val offer = pd?.oneTimePurchaseOfferDetails
        // Price and currency come from cached details. If they are missing, the gross is "0" and
        // the currency is "USD".
        val microunits = offer?.priceAmountMicros ?: 0L
        val currencyCode = offer?.priceCurrencyCode ?: "USD"
        // Micros divided by one million give the amount, for example 3990000 → "3.99". Division by
        // a power of ten always terminates, so BigDecimal.divide needs no rounding mode.
        val amount = BigDecimal(microunits).divide(BigDecimal(1_000_000)).toPlainString()
        val req = GoogleVerifyRequest(
            userId = userId,
            tenantId = tenantId,
            account = account,
            bundleId = bundleId,
            productId = googleProductId,
            purchaseToken = purchaseToken,
            gross = amount,
            currency = currencyCode,
        )
        val json = gson.toJson(req)
        val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
        val url = "https://api.backend.example/pixelforce/google/verify"
        val httpReq = Request.Builder().url(url).post(body).build()
        // Runs the blocking OkHttp call on a new thread.
        Thread {
            val ok = runCatching {
                httpClient.newCall(httpReq).execute().use { resp ->
                    if (!resp.isSuccessful) return@use false
                    // A null body becomes an empty string, which fails the status check.
                    val textResp = resp.body?.string().orEmpty()
                    try {
                        // Gson parses JSON numbers in a raw Map as Double, so status is compared
                        // through Number.toInt. Any parse error yields false.
                        val obj = gson.fromJson(textResp, Map::class.java) as Map<*, *>
                        (obj["status"] as? Number)?.toInt()?.let { st -> st == 0 } == true
                    } catch (e: Throwable) { false }
                }
            }.getOrElse { false }
            // The callback always runs on the UI thread, because it shows sheets and toasts.
            requireActivity().runOnUiThread { onDone(ok) }
        }.start()
    }

    /**
     * Consuming marks the one-time product as used so it can be bought again. onDone receives true
     * only on an OK response.
     */
    private fun consumePurchase(purchaseToken: String, onDone: (Boolean) -> Unit) {
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        billingClient.consumeAsync(params) { result, _ -> onDone(result.responseCode == BillingResponseCode.OK) }
    }
}
