/*
 * Wraps the Alpaca trading and market-data REST APIs for the app: latest prices, asset lookups,
 * account detection and details, positions, order history, and placing and cancelling orders.
 * Every request sends the account's key and secret as the APCA-API-KEY-ID and APCA-API-SECRET-KEY
 * headers. The host comes either from GlobalSessionManager, looked up by account type, or from a
 * baseUrl the caller passes in. The callback methods enqueue on one shared OkHttpClient and report
 * through their completion lambda, which runs on OkHttp's callback thread. The suspend functions
 * block on OkHttp execute or on HttpURLConnection, then return a value or throw. Responses are
 * read with org.json, except positions, which Gson maps directly into TradePosition.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.model.TradeAccount
import ai.fenlalia.pulse.model.TradePosition
import ai.fenlalia.pulse.model.TradeSubmitParam
import ai.fenlalia.pulse.ui.orders.OrderFilter
import ai.fenlalia.pulse.ui.orders.model.Order
import ai.fenlalia.pulse.utils.mapJson
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A stateless singleton apart from the HTTP client and the Gson instance below, so any thread or
 * coroutine can call its methods.
 */
object AlpacaManager {
    /**
     * Built on first use, then reused by every OkHttp-based method here, so they all share its
     * connection pool and dispatcher.
     */
    private val http: OkHttpClient by lazy { OkHttpClient() }
    /**
     * Used only to map position JSON onto TradePosition.
     */
    private val gson = Gson()

    // Fetch symbol latest trade price on Alpaca data API
// Completion: (symbol, account, success, priceUSD, error?)
    fun asyncGetSymbolLatestPrice(
        symbol: String,
        account: TradeAccount,
        completion: (String, TradeAccount, Boolean, Float, Throwable?) -> Unit
    ) {
        val key = account.accessKey
        val secret = account.accessSecret
        // Missing or blank credentials end the call at once, before any network work. In that case
        // the completion runs synchronously on the caller's thread with success false and price 0.
        if (key.isNullOrBlank() || secret.isNullOrBlank()) {
            completion(symbol, account, false, 0.0f, IllegalArgumentException("Invalid account credentials"))
            return
        }

        val baseDataUrl = GlobalSessionManager.getAlpacaBaseDataUrl()
        // Trims and uppercases the symbol with the root locale, so "btc/usd " becomes "BTC/USD".
        // This uppercase form is also the key looked up in the crypto response below.
        val symUpper = symbol.trim().uppercase(Locale.ROOT)
        // Encoding turns the slash of a crypto pair into %2F, so "BTC/USD" is sent as
        // symbols=BTC%2FUSD. If encoding throws, the raw uppercase symbol is used.
        val symEnc = try { URLEncoder.encode(symUpper, StandardCharsets.UTF_8.name()) } catch (_: Throwable) { symUpper }
        // A slash is the only thing that marks a symbol as crypto. "AAPL" takes the stock path and
        // "ETH/USD" takes the crypto path.
        val isCrypto = symUpper.contains('/')
        val url = if (isCrypto) {
            // crypto latest trade (v1beta3) for US crypto; uses plural 'trades'
            "$baseDataUrl/v1beta3/crypto/us/latest/trades?symbols=$symEnc"
        } else {
            // stocks latest trade (v2)
            "$baseDataUrl/v2/stocks/$symEnc/trades/latest"
        }

        val req = Request.Builder()
            .url(url)
            .get()
            .header("APCA-API-KEY-ID", key)
            .header("APCA-API-SECRET-KEY", secret)
            .build()

        http.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                completion(symbol, account, false, 0.0f, e)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response once the body is read, on the early-return path and the
                // exception path too.
                response.use { resp ->
                    val body = resp.body?.string().orEmpty()
                    if (!resp.isSuccessful) {
                        // Any non-2xx status becomes an IOException that carries both the status
                        // code and the raw body text.
                        completion(symbol, account, false, 0.0f, IOException("HTTP ${resp.code}: ${body}"))
                        return
                    }
                    try {
                        val json = JSONObject(body)
                        // A stock response holds one "trade" object whose price is in "p". A
                        // crypto response nests trade objects under "trades".
                        val price: Double? = if (!isCrypto) {
                            val trade = json.optJSONObject("trade")
                            // optDouble gives NaN when "p" is missing or not numeric. takeIf turns
                            // that into null, so the caller gets "Price not available" rather than
                            // a NaN price.
                            trade?.optDouble("p")?.takeIf { !it.isNaN() }
                        } else {
                            val trades = json.optJSONObject("trades")
                            // trades is an object keyed by symbol; fall back to the first entry
                            val entry = trades?.optJSONObject(symUpper)
                                ?: trades?.let { t ->
                                    val it = t.keys()
                                    // This fallback uses whichever key the iterator yields first.
                                    // It is only reached when the uppercase symbol is not a key of
                                    // "trades".
                                    if (it.hasNext()) t.optJSONObject(it.next()) else null
                                }
                            entry?.optDouble("p")?.takeIf { !it.isNaN() }
                        }
                        if (price != null) {
                            // The Double is narrowed to Float, which keeps roughly seven
                            // significant digits.
                            completion(symbol, account, true, price.toFloat(), null)
                        } else {
                            completion(symbol, account, false, 0.0f, IllegalStateException("Price not available"))
                        }
                    } catch (e: Throwable) {
                        completion(symbol, account, false, 0.0f, e)
                    }
                }
            }
        })
    }

    // Check if a stock symbol exists/supported in the account environment (paper/live)
// Completion: (symbol, account, exists, error?)
    fun asyncCheckStockSymbol(
        symbol: String,
        account: TradeAccount,
        completion: (String, TradeAccount, Boolean, Throwable?) -> Unit
    ) {
        val key = account.accessKey
        val secret = account.accessSecret
        // A null account type is treated as "PAPER" when choosing the trading host.
        val accountType = account.accountType ?: "PAPER"
        if (key.isNullOrBlank() || secret.isNullOrBlank()) {
            completion(symbol, account, false, IllegalArgumentException("Invalid account credentials"))
            return
        }

        val baseUrl = GlobalSessionManager.getAlpacaBaseUrl(accountType)
        // Uses the same trim, uppercase and encode steps as the price lookup, with the same
        // fallback to the raw symbol if encoding throws.
        val symbolEnc = try { URLEncoder.encode(symbol.trim().uppercase(Locale.ROOT), StandardCharsets.UTF_8.name()) } catch (_: Throwable) { symbol.trim().uppercase(Locale.ROOT) }
        val url = "$baseUrl/v2/assets/$symbolEnc"

        val req = Request.Builder()
            .url(url)
            .get()
            .header("APCA-API-KEY-ID", key)
            .header("APCA-API-SECRET-KEY", secret)
            .build()

        http.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                completion(symbol, account, false, e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use { resp ->
                    val body = resp.body?.string().orEmpty()
                    // A non-2xx reply is reported as an error along with exists false, so the
                    // caller can tell a failed lookup from a plain "no".
                    if (!resp.isSuccessful) {
                        completion(symbol, account, false, IOException("HTTP ${resp.code}: ${body}"))
                        return
                    }
                    try {
                        val json = JSONObject(body)
                        val assetId = json.optString("id")
                        // The symbol counts as existing whenever the response has a non-blank
                        // "id". No other field of the asset is checked.
                        completion(symbol, account, assetId.isNotBlank(), null)
                    } catch (e: Throwable) {
                        completion(symbol, account, false, e)
                    }
                }
            }
        })
    }

    // Simple place order API: market order for given symbol, qty and side
// Completion: (success, messageOrError)
    @Throws(JSONException::class)
    fun placeOrderSimple(
        symbol: String,
        qty: Int,
        side: String,
        account: TradeAccount,
        completion: (Boolean, String) -> Unit
    ) {
        // Only the symbol and the quantity are validated. The side is lowercased and sent as
        // given.
        if (symbol.isBlank() || qty <= 0) {
            completion(false, "Invalid order params")
            return
        }
        val key = account.accessKey
        val secret = account.accessSecret
        if (key.isNullOrBlank() || secret.isNullOrBlank()) {
            completion(false, "Invalid account credentials")
            return
        }

        val baseUrl = GlobalSessionManager.getAlpacaBaseUrl(account.accountType ?: "PAPER")
        val url = "$baseUrl/v2/orders"

        // Auto-generate clientId: accountNumber-symbol-qty-timestamp
        val clientId = generateClientId(account.accountNumber ?: "", symbol, qty)

        // Always sends a market order that is good for the day. The side is lowercased with the US
        // locale, so "BUY" becomes "buy".
        val body = JSONObject().apply {
            put("symbol", symbol)
            put("qty", qty)
            put("side", side.lowercase(Locale.US))
            put("type", "market")
            put("time_in_force", "day")
            put("client_order_id", clientId)
        }

        val req = Request.Builder()
            .url(url)
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .header("APCA-API-KEY-ID", key)
            .header("APCA-API-SECRET-KEY", secret)
            .header("Content-Type", "application/json")
            .build()

        http.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                completion(false, "Request Error: ${e.message ?: "unknown"}")
            }

            override fun onResponse(call: Call, response: Response) {
                response.use { resp ->
                    val text = resp.body?.string().orEmpty()
                    if (!resp.isSuccessful) {
                        // On an HTTP error the raw response body becomes the message. If the body
                        // is blank, the message falls back to something like "HTTP 422".
                        completion(false, text.ifBlank { "HTTP ${resp.code}" })
                        return
                    }
                    try {
                        val json = JSONObject(text)
                        val status = json.optString("status", "")
                        val msg = json.optString("message", "")
                        // Any of these four statuses, compared without regard to case, counts as
                        // placed. Any other status yields the server's "message" or "Order
                        // failed.".
                        if (status.equals("accepted", true) || status.equals("pending_new", true) || status.equals("new", true) || status.equals("success", true)) {
                            completion(true, "Order placed successfully.")
                        } else {
                            completion(false, msg.ifBlank { "Order failed." })
                        }
                    } catch (e: Throwable) {
                        completion(false, "Response Parse Error: ${e.message}")
                    }
                }
            }
        })
    }

    /**
     * Builds ids of the form num-symbol-qty-yyyyMMddHHmmss. Two orders with the same account,
     * symbol and quantity placed within the same second get the same id.
     */
    private fun generateClientId(num: String, symbol: String, qty: Int): String {
        val ts = getFormattedTimestamp()
        return "${num}-${symbol}-${qty}-${ts}"
    }

    private fun getFormattedTimestamp(): String {
        val now = Date()
        // A new formatter is created on each call, using the device's default time zone. Locale.US
        // keeps the digits ASCII.
        val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
        return sdf.format(now)
    }

    /**
     * A blocking request to /v2/account. It returns true only for a 2xx status, and network
     * exceptions from execute propagate to the caller.
     */
    private fun detectAccountTypeOk(key: String, secret: String, baseUrl: String): Boolean {
        val req = Request.Builder()
            .url("$baseUrl/v2/account")
            .get()
            .header("APCA-API-KEY-ID", key)
            .header("APCA-API-SECRET-KEY", secret)
            .build()
        http.newCall(req).execute().use { resp ->
            return resp.isSuccessful
        }
    }

    /**
     * Probes the live host first and the paper host second, making at most two requests. It
     * returns "UNKNOWN" when both answer with a non-2xx status.
     */
    suspend fun detectAccountType(key: String, secret: String): String {
        // Prefer LIVE if credentials are valid on live endpoint
        if (detectAccountTypeOk(key, secret, "https://api.alpaca.markets")) return "LIVE"
        if (detectAccountTypeOk(key, secret, "https://paper-api.alpaca.markets")) return "PAPER"
        return "UNKNOWN"
    }

    suspend fun fetchFullAccountInfo(baseUrl: String, account: TradeAccount): TradeAccount {
        val url = baseUrl.trimEnd('/') + "/v2/account"
        val req = Request.Builder()
            .url(url)
            .get()
            .header("APCA-API-KEY-ID", account.accessKey ?: "")
            .header("APCA-API-SECRET-KEY", account.accessSecret ?: "")
            .build()
        val resp = http.newCall(req).execute()
        // The exception message is only the status code, for example "403".
        if (!resp.isSuccessful) throw IllegalStateException("${resp.code}")
        val root = JSONObject(resp.body?.string().orEmpty())
        // The fields below are assigned on the copy, so the passed account's own properties are
        // not reassigned.
        return account.copy().apply {
            data = root
            // If the key is absent, optString falls back to the existing value, so the current id
            // and number are kept.
            accountId = root.optString("id", accountId)
            accountNumber = root.optString("account_number", accountNumber)
            accountBlocked = root.optBoolean("account_blocked", false)
            // Money amounts arrive as strings and are parsed into BigDecimal. An absent or blank
            // value gives null, while a non-numeric string makes toBigDecimal throw.
            cash = root.optString("cash").takeIf { it.isNotBlank() }?.toBigDecimal()
            portfolioValue = root.optString("portfolio_value").takeIf { it.isNotBlank() }?.toBigDecimal()
            longMarketValue = root.optString("long_market_value").takeIf { it.isNotBlank() }?.toBigDecimal()
            buyingPower = root.optString("buying_power").takeIf { it.isNotBlank() }?.toBigDecimal()
        }
    }

    suspend fun fetchCurrentPositions(
        context: Context,
        baseUrl: String,
        account: TradeAccount
    ): List<TradePosition> = withContext(Dispatchers.IO) {
        // Runs inside withContext(Dispatchers.IO), so the blocking execute below stays off the
        // caller's thread.
        val url = "$baseUrl/v2/positions"
        val req = Request.Builder()
            .url(url)
            .addHeader("APCA-API-KEY-ID", account.accessKey ?: "")
            .addHeader("APCA-API-SECRET-KEY", account.accessSecret ?: "")
            .get()
            .build()
        val resp = http.newCall(req).execute()
        if (!resp.isSuccessful) throw IOException("Fetch positions failed: HTTP ${resp.code}")
        val body = resp.body?.string().orEmpty()
        // The TypeToken keeps the List element type, so Gson builds TradePosition objects instead
        // of generic maps.
        val type = object : TypeToken<List<TradePosition>>() {}.type
        // orEmpty covers Gson returning null, which happens for example with an empty body, and
        // yields an empty list.
        val positions = gson.fromJson<List<TradePosition>>(body, type).orEmpty()

        // Fills each parsed position's name from the local asset database, falling back to the
        // symbol itself. The parsed objects are changed in place before they are returned.
        positions.forEach {
            it.name = AlpacaAssetDBManager.nameForSymbol(context, it.symbol) ?: it.symbol
        }
        positions
    }

    suspend fun fetchHistoricalOrders(
        baseUrl: String,
        account: TradeAccount,
        filter: OrderFilter
    ): List<Order> = withContext(Dispatchers.IO) {
        val qp = buildString {
            // Each filter value is URL-encoded, because ISO timestamps contain characters such as
            // ':' and '+'.
            append("status=").append(encode(filter.status))
            append("&direction=").append(encode(filter.direction))
            append("&after=").append(encode(filter.isoAfter()))
            append("&until=").append(encode(filter.isoUntil()))
            // The limit is appended only when it lies in 1..500. Otherwise the parameter is left
            // out of the query.
            if (filter.limit in 1..500) append("&limit=").append(filter.limit)
        }
        val url = "$baseUrl/v2/orders?$qp"
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            setRequestProperty("APCA-API-KEY-ID", account.accessKey ?: "")
            setRequestProperty("APCA-API-SECRET-KEY", account.accessSecret ?: "")
            connectTimeout = 15000
            readTimeout = 20000
        }
        try {
            val code = conn.responseCode
            // Only status 200 counts as success. Any other code throws, with the error stream text
            // appended when there is one.
            if (code != 200) {
                val err = conn.errorStream?.bufferedReader()?.readText()
                throw RuntimeException("Fetch orders failed: $code ${err ?: ""}")
            }
            val body = conn.inputStream.bufferedReader().readText()
            val arr = JSONArray(body)
            // Every field is read with optString, so a missing key becomes an empty string instead
            // of throwing.
            arr.mapJson { o ->
                val id = o.optString("id")
                val symbol = o.optString("symbol")
                val side = o.optString("side")
                val type = o.optString("type")
                val status = o.optString("status")
                val qty = o.optString("qty")
                val filledQty = o.optString("filled_qty")
                // cleanValue turns a blank value or a literal "null" into a Kotlin null, so the
                // price choice below can test for presence.
                val filledAvg = o.optString("filled_avg_price").cleanValue()
                val limitPrice = o.optString("limit_price").cleanValue()
                val stopPrice = o.optString("stop_price").cleanValue()
                val trailPrice = o.optString("trail_price").cleanValue()
                val trailPercent = o.optString("trail_percent").cleanValue()
                val submittedAt = o.optString("submitted_at")

                val normalizedStatus = status.lowercase(Locale.ROOT)
                val normalizedType = type.lowercase(Locale.ROOT)
                // A quantity that is not a whole number, such as "1.5", fails toIntOrNull and
                // counts as 0.
                val filledQtyInt = filledQty.toIntOrNull() ?: 0
                // The average fill price is shown when the order is filled or partly filled.
                // Otherwise the price comes from the order type. An unfilled limit at "150" shows
                // "$150.00". A stop_limit with limit 100 and stop 95 gives "100/95", then
                // "$100.00/$95.00". A trailing stop with only trail_percent "5" shows "5%".
                val displayPrice = if (normalizedStatus == "filled" || (filledQtyInt > 0 && !filledAvg.isNullOrBlank())) {
                    filledAvg!!
                } else {
                    when (normalizedType) {
                        "limit" -> limitPrice.orEmpty()
                        "stop" -> stopPrice.orEmpty()
                        "stop_limit" -> listOfNotNull(limitPrice, stopPrice).joinToString("/").ifBlank { "" }
                        "trailing_stop" -> trailPrice ?: trailPercent?.let { "$it%" } ?: ""
                        else -> ""
                    }
                }

                // The side is mapped to "BUY" or "SELL", and any other value is simply uppercased.
                // The order type and status are uppercased too.
                Order(
                    id = id,
                    symbol = symbol,
                    side = when (side.lowercase(Locale.ROOT)) {
                        "buy" -> "BUY"
                        "sell" -> "SELL"
                        else -> side.uppercase(Locale.ROOT)
                    },
                    orderType = type.uppercase(Locale.ROOT),
                    qty = qty.toIntOrNull() ?: 0,
                    filledQty = filledQtyInt,
                    avgFilledPrice = formatMoneyMaybe(displayPrice),
                    status = status.uppercase(Locale.ROOT),
                    date = submittedAt,
                )
            }
        } finally {
            // Runs in finally, so the connection is released on both the success path and the
            // throwing path.
            conn.disconnect()
        }
    }

    private fun encode(s: String): String = URLEncoder.encode(s, StandardCharsets.UTF_8.name())

    /**
     * Formats each part of a slash-separated price on its own. "100/95" becomes "$100.00/$95.00",
     * "null" becomes "", and "100/null" becomes "$100.00/".
     */
    private fun formatMoneyMaybe(v: String?): String {
        if (v.isNullOrBlank()) return ""
        if (v.contains('/')) {
            return v.split('/').joinToString("/") { part ->
                val trimmed = part.trim()
                if (trimmed.isEmpty() || trimmed.equals("null", ignoreCase = true)) "" else formatMoneyMaybeOne(trimmed)
            }
        }
        if (v.equals("null", ignoreCase = true)) return ""
        return formatMoneyMaybeOne(v)
    }

    private fun formatMoneyMaybeOne(v: String): String {
        // Text that is not a number, such as "5%", is returned unchanged.
        val dec = v.toBigDecimalOrNull() ?: return v
        // Formats as US currency with exactly two decimals and grouping, so "1234.5" becomes
        // "$1,234.50".
        val nf = java.text.NumberFormat.getCurrencyInstance(Locale.US)
        nf.minimumFractionDigits = 2
        nf.maximumFractionDigits = 2
        return nf.format(dec)
    }

    /**
     * Treats blank text and the literal string "null" the same as a missing value.
     */
    private fun String?.cleanValue(): String? {
        return this?.takeUnless { it.isBlank() || it.equals("null", ignoreCase = true) }
    }

    suspend fun fetchOpenOrdersForSymbol(account: TradeAccount, symbol: String): List<JSONObject> =
        withContext(Dispatchers.IO) {
            // A null account type is passed as an empty string here, whereas several other methods
            // default to "PAPER".
            val baseUrl = GlobalSessionManager.getAlpacaBaseUrl(account.accountType ?: "")
            // Asks only for open orders on the single given symbol.
            val qp = "status=open&symbols=${URLEncoder.encode(symbol, "UTF-8")}"
            val url = "$baseUrl/v2/orders?$qp"
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                setRequestProperty("APCA-API-KEY-ID", account.accessKey ?: "")
                setRequestProperty("APCA-API-SECRET-KEY", account.accessSecret ?: "")
                connectTimeout = 15000
                readTimeout = 20000
            }
            try {
                // A refusal is an error, not an empty list of open orders.
                if (conn.responseCode != 200) throw IOException("HTTP ${conn.responseCode}")
                val body = conn.inputStream.bufferedReader().readText()
                val arr = JSONArray(body)
                // Returns the raw JSONObjects without mapping them, so callers read the fields
                // they need themselves.
                arr.mapJson { it }
            } finally {
                conn.disconnect()
            }
        }

    /**
     * Returns true for 200 or 204 and false for any other status. Connection failures throw out of
     * responseCode.
     */
    suspend fun cancelOrder(account: TradeAccount, orderId: String): Boolean =
        withContext(Dispatchers.IO) {
            val baseUrl = GlobalSessionManager.getAlpacaBaseUrl(account.accountType ?: "")
            // The order id is placed in the path without encoding.
            val url = "$baseUrl/v2/orders/$orderId"
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "DELETE"
                setRequestProperty("APCA-API-KEY-ID", account.accessKey ?: "")
                setRequestProperty("APCA-API-SECRET-KEY", account.accessSecret ?: "")
                connectTimeout = 15000
                readTimeout = 20000
            }
            try {
                val code = conn.responseCode
                code == 200 || code == 204
            } finally {
                conn.disconnect()
            }
        }

    fun placeOrder(submitParam: TradeSubmitParam, account: TradeAccount, completion: (Boolean, String) -> Unit) {
        val symbol = submitParam.symbol?.trim().orEmpty()
        val sideStr = submitParam.side?.trim().orEmpty()
        val orderTypeStr = submitParam.orderType?.trim().orEmpty()
        val purchaseTypeStr = submitParam.purchaseType?.trim().orEmpty()
        val amount = submitParam.buyAmount

        // Only the core fields are required here. Price fields are added later only if they are
        // present.
        if (symbol.isBlank() || sideStr.isBlank() || orderTypeStr.isBlank() || purchaseTypeStr.isBlank() || amount == null) {
            completion(false, "Missing required order parameters")
            return
        }

        val key = account.accessKey
        val secret = account.accessSecret
        if (key.isNullOrBlank() || secret.isNullOrBlank()) {
            completion(false, "Invalid account")
            return
        }

        val baseUrl = GlobalSessionManager.getAlpacaBaseUrl(account.accountType ?: "PAPER")
        val url = "$baseUrl/v2/orders"

        // Whole-number quantity used only for the client id
        val qtyForId = if (purchaseTypeStr.equals("shares", true)) {
            amount.toAlpacaNumberString().toIntOrNull() ?: amount.toBigInteger().toInt()
        } else {
            amount.toAlpacaNumberString().toIntOrNull() ?: 0
        }

        val clientId = generateClientId(account.accountNumber ?: "", symbol, qtyForId)

        val body = JSONObject().apply {
            put("symbol", symbol)
            put("side", sideStr.lowercase(Locale.US))
            put("type", orderTypeStr.lowercase(Locale.US))
            // A null time-in-force is sent as an empty string.
            put("time_in_force", submitParam.tifValue.orEmpty().lowercase(Locale.US))
            put("client_order_id", clientId)
            // "shares" sends qty. "dollars" and any other purchase type send notional.
            when (purchaseTypeStr.lowercase(Locale.US)) {
                "shares" -> put("qty", amount.toAlpacaNumberString())
                "dollars" -> put("notional", amount.toAlpacaNumberString())
                else -> put("notional", amount.toAlpacaNumberString())
            }
            // Only limit, stop, stop_limit and trailing_stop orders add price fields. Any other
            // type, such as market, sends no price at all.
            when (orderTypeStr.lowercase(Locale.US)) {
                "limit" -> {
                    submitParam.limitPrice?.let { put("limit_price", it.toAlpacaNumberString()) }
                }
                "stop" -> {
                    submitParam.stopPrice?.let { put("stop_price", it.toAlpacaNumberString()) }
                }
                "stop_limit" -> {
                    submitParam.stopPrice?.let { put("stop_price", it.toAlpacaNumberString()) }
                    submitParam.limitPrice?.let { put("limit_price", it.toAlpacaNumberString()) }
                }
                "trailing_stop" -> {
                    // The trail type decides whether the value is sent as trail_price or
                    // trail_percent. An unrecognised trail type sends neither.
                    when (submitParam.trailStopType?.lowercase(Locale.US)) {
                        "trail_price" -> submitParam.trailStopValue?.let { put("trail_price", it.toAlpacaNumberString()) }
                        "trail_percent" -> submitParam.trailStopValue?.let { put("trail_percent", it.toAlpacaNumberString()) }
                    }
                }
            }
        }
        val req = Request.Builder()
            .url(url)
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .header("APCA-API-KEY-ID", key)
            .header("APCA-API-SECRET-KEY", secret)
            .header("Content-Type", "application/json")
            .build()

        http.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                completion(false, "Request Error: ${e.message ?: "unknown"}")
            }
            override fun onResponse(call: Call, response: Response) {
                response.use { resp ->
                    val text = resp.body?.string().orEmpty()
                    if (!resp.isSuccessful) {
                        // Errors are handled the same way as in placeOrderSimple: the raw body
                        // becomes the message, or "HTTP <code>" if the body is blank.
                        completion(false, text.ifBlank { "HTTP ${resp.code}" })
                        return
                    }
                    try {
                        val json = JSONObject(text)
                        val status = json.optString("status", "")
                        val msg = json.optString("message", "")
                        // Success is decided by the same four accepted statuses as in
                        // placeOrderSimple.
                        if (status.equals("accepted", true) || status.equals("pending_new", true) || status.equals("new", true) || status.equals("success", true)) {
                            completion(true, "Order placed successfully.")
                        } else {
                            completion(false, msg.ifBlank { "Order failed." })
                        }
                    } catch (e: Throwable) {
                        completion(false, "Response Parse Error: ${e.message}")
                    }
                }
            }
        })
    }

    /**
     * Drops trailing zeros and avoids exponent notation, so 10.500 becomes "10.5" and 100 becomes
     * "100" rather than "1E+2".
     */
    private fun BigDecimal.toAlpacaNumberString(): String {
        return stripTrailingZeros().toPlainString()
    }

    // Fetch the position for a symbol via Alpaca positions API
// Completion: (symbol, account, position?, error?)
    fun asyncFetchSymbolPosition(
        symbol: String,
        account: TradeAccount,
        completion: (String, TradeAccount, TradePosition?, Throwable?) -> Unit
    ) {
        val key = account.accessKey
        val secret = account.accessSecret
        if (key.isNullOrBlank() || secret.isNullOrBlank()) {
            completion(symbol, account, null, IllegalArgumentException("Invalid account credentials"))
            return
        }

        // A null account type defaults to the paper host, and the symbol is normalised and encoded
        // as in the other lookups.
        val baseUrl = GlobalSessionManager.getAlpacaBaseUrl(account.accountType ?: "PAPER")
        val symbolEnc = try { URLEncoder.encode(symbol.trim().uppercase(Locale.ROOT), StandardCharsets.UTF_8.name()) } catch (_: Throwable) { symbol.trim().uppercase(Locale.ROOT) }
        val url = "$baseUrl/v2/positions/$symbolEnc"

        val req = Request.Builder()
            .url(url)
            .get()
            .header("APCA-API-KEY-ID", key)
            .header("APCA-API-SECRET-KEY", secret)
            .build()

        http.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                completion(symbol, account, null, e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use { resp ->
                    val body = resp.body?.string().orEmpty()
                    if (!resp.isSuccessful) {
                        // A non-2xx status, for example when no position exists, is reported as a
                        // null position together with an IOException holding the code and body.
                        completion(symbol, account, null, IOException("HTTP ${resp.code}: ${body}"))
                        return
                    }
                    // A 2xx body is mapped directly onto TradePosition by Gson.
                    completion(symbol, account, gson.fromJson(body, TradePosition::class.java), null)
                }
            }
        })
    }
}
