/*
 * Stand-in for the broker's REST API (Alpaca-style): trading hosts api.alpaca.markets (live) and
 * paper-api.alpaca.markets (paper), market data host data.alpaca.markets. Accounts are keyed by API
 * key id and secret; orders, positions and cash live in memory. Market orders fill at the latest
 * trade price; other orders stay open until cancelled.
 */
package ai.fenlalia.pulse.stubs

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.util.UUID

class StandInBroker {
    class Account(val keyId: String, val secret: String, val live: Boolean, var cash: BigDecimal) {
        val id: String = UUID.randomUUID().toString()
        val number = "${if (live) "" else "PA"}${(100000000..999999999).random()}"
        val positions = linkedMapOf<String, Position>()
        val orders = mutableListOf<Map<String, Any?>>()
    }

    class Position(var qty: BigDecimal, var avg: BigDecimal)
    class Asset(val id: String, val symbol: String, val name: String, val assetClass: String)

    private val accounts = mutableListOf<Account>()
    private val assets = mutableMapOf<String, Asset>()
    private val prices = mutableMapOf<String, BigDecimal>()

    // ---- Seeding and read-back ----

    /** Adds an account for this key pair; returns its account number. */
    @Synchronized fun addAccount(keyId: String, secret: String, live: Boolean, cash: BigDecimal): String =
        Account(keyId, secret, live, cash).also { accounts += it }.number

    @Synchronized fun addAsset(symbol: String, name: String, assetClass: String = "us_equity") {
        assets[symbol.uppercase()] = Asset(UUID.randomUUID().toString(), symbol.uppercase(), name, assetClass)
    }

    @Synchronized fun setLatestPrice(symbol: String, price: BigDecimal) { prices[symbol.uppercase()] = price }
    @Synchronized fun cashOf(keyId: String): BigDecimal = accounts.first { it.keyId == keyId }.cash
    @Synchronized fun ordersOf(keyId: String): List<Map<String, Any?>> = accounts.first { it.keyId == keyId }.orders.toList()

    // ---- HTTP ----

    @Synchronized fun handle(c: Call): Reply {
        // A key opens the data host and its own trading host only: paper keys are unknown to the live host.
        val acct = accounts.firstOrNull {
            it.keyId == c.header("APCA-API-KEY-ID") && it.secret == c.header("APCA-API-SECRET-KEY") &&
                (c.host == "data.alpaca.markets" || (c.host == "api.alpaca.markets") == it.live)
        } ?: return fail(401, "request is not authorized", 40110000)
        if (c.host == "data.alpaca.markets") return marketData(c)
        val parts = c.path.trim('/').split('/')
        return when {
            c.method == "GET" && c.path == "/v2/account" -> ok(account(acct))
            c.method == "GET" && c.path == "/v2/positions" -> ok(acct.positions.keys.map { position(acct, it) })
            c.method == "GET" && parts.size == 3 && parts[1] == "positions" -> acct.positions[parts[2].uppercase()]
                ?.let { ok(position(acct, parts[2].uppercase())) } ?: fail(404, "position does not exist", 40410000)
            c.method == "GET" && parts.size == 3 && parts[1] == "assets" -> assets[parts[2].uppercase()]?.let {
                // The asset reply always gives exchange NASDAQ, status active and tradable true,
                // as do positions, whatever the asset; Alpaca reports each asset's own listing
                // exchange and trading status.
                ok(mapOf("id" to it.id, "class" to it.assetClass, "exchange" to "NASDAQ", "symbol" to it.symbol, "name" to it.name,
                    "status" to "active", "tradable" to true))
            } ?: fail(404, "asset not found", 40410000)
            c.method == "GET" && c.path == "/v2/orders" -> ok(listOrders(acct, c.query))
            c.method == "POST" && c.path == "/v2/orders" -> placeOrder(acct, c.json())
            c.method == "DELETE" && parts.size == 3 && parts[1] == "orders" -> cancel(acct, parts[2])
            else -> fail(404, "not found")
        }
    }

    private fun marketData(c: Call): Reply {
        if (c.path == "/v1beta3/crypto/us/latest/trades") {
            val trades = c.query["symbols"].orEmpty().split(',').map { it.uppercase() }.filter { it in prices }
                .associateWith { trade(it) }
            return ok(mapOf("trades" to trades))
        }
        val sym = Regex("/v2/stocks/([^/]+)/trades/latest").matchEntire(c.path)?.groupValues?.get(1)?.uppercase()
            ?: return fail(404, "not found")
        if (sym !in prices) return fail(404, "no trade found for $sym")
        return ok(mapOf("symbol" to sym, "trade" to trade(sym)))
    }

    /**
     * Each latest trade here is stamped with the current time, exchange V and size 100 at the
     * price set by setLatestPrice; Alpaca returns the actual last trade's time, exchange and size.
     */
    private fun trade(sym: String) = mapOf("t" to Instant.now().toString(), "x" to "V", "p" to prices.getValue(sym), "s" to 100, "i" to 1)

    private fun account(a: Account): Map<String, Any?> {
        val long = a.positions.keys.fold(BigDecimal.ZERO) { s, sym -> s + marketValue(a, sym) }
        // Buying power here always equals cash; on Alpaca a margin account reports buying power
        // above its cash.
        return mapOf("id" to a.id, "account_number" to a.number, "status" to "ACTIVE", "currency" to "USD", "account_blocked" to false,
            "trading_blocked" to false, "cash" to money(a.cash), "buying_power" to money(a.cash), "long_market_value" to money(long),
            "equity" to money(a.cash + long), "portfolio_value" to money(a.cash + long))
    }

    private fun marketValue(a: Account, sym: String): BigDecimal = a.positions.getValue(sym).let { p -> p.qty * (prices[sym] ?: p.avg) }

    private fun position(a: Account, sym: String): Map<String, Any?> {
        val p = a.positions.getValue(sym)
        val price = prices[sym] ?: p.avg
        val mv = p.qty * price
        return mapOf("asset_id" to assets[sym]?.id, "symbol" to sym, "exchange" to "NASDAQ", "asset_class" to (assets[sym]?.assetClass ?: "us_equity"),
            "qty" to p.qty.toPlainString(), "qty_available" to p.qty.toPlainString(), "avg_entry_price" to p.avg.toPlainString(), "side" to "long",
            "market_value" to money(mv), "cost_basis" to money(p.qty * p.avg), "unrealized_pl" to money(mv - p.qty * p.avg),
            "current_price" to price.toPlainString())
    }

    private fun listOrders(a: Account, q: Map<String, String>): List<Map<String, Any?>> {
        val status = q["status"] ?: "open"
        val symbols = q["symbols"]?.split(',')?.map { it.trim().uppercase() }
        val after = q["after"]?.let { Instant.parse(it) }
        val until = q["until"]?.let { Instant.parse(it) }
        val list = a.orders.filter { o ->
            val open = o["status"] in OPEN
            (status == "all" || (status == "open") == open) && (symbols == null || o["symbol"] in symbols) &&
                Instant.parse(o["submitted_at"] as String).let { t -> (after == null || t.isAfter(after)) && (until == null || t.isBefore(until)) }
        }
        return (if (q["direction"] == "asc") list else list.reversed()).take(q["limit"]?.toIntOrNull() ?: 50)
    }

    private fun placeOrder(a: Account, b: JsonObject): Reply {
        val sym = b.str("symbol").uppercase()
        val side = b.str("side")
        val type = b.str("type")
        if (sym !in assets) return fail(422, "asset \"$sym\" not found", 42210000)
        if (side !in listOf("buy", "sell") || type !in listOf("market", "limit", "stop", "stop_limit", "trailing_stop"))
            return fail(422, "invalid side or type", 42210000)
        if (a.orders.any { it["symbol"] == sym && it["status"] in OPEN && it["side"] != side })
            return fail(403, "potential wash trade detected. use complex orders", 40310000)
        val price = prices[sym]
        val qty = b.str("qty").toBigDecimalOrNull()
            ?: b.str("notional").toBigDecimalOrNull()?.let { n -> price?.let { n.divide(it, 9, RoundingMode.DOWN).stripTrailingZeros() } }
            ?: return fail(422, "qty or notional is required", 42210000)
        if (qty <= BigDecimal.ZERO) return fail(422, "qty must be > 0", 42210000)
        val now = Instant.now().toString()
        val order = linkedMapOf<String, Any?>("id" to UUID.randomUUID().toString(),
            "client_order_id" to b.str("client_order_id").ifEmpty { UUID.randomUUID().toString() }, "created_at" to now,
            "submitted_at" to now, "asset_id" to assets.getValue(sym).id, "symbol" to sym, "asset_class" to assets.getValue(sym).assetClass,
            "qty" to b.str("qty").ifEmpty { null }, "notional" to b.str("notional").ifEmpty { null }, "filled_qty" to "0",
            "type" to type, "order_type" to type, "side" to side, "time_in_force" to b.str("time_in_force").ifEmpty { "day" },
            "status" to "new")
        listOf("limit_price", "stop_price", "trail_price", "trail_percent").forEach { k -> b.str(k).takeIf { it.isNotEmpty() }?.let { order[k] = it } }
        // The reply shows the order as placed (status new), before any fill, as the broker's own reply does.
        val placed = order.toMap()
        if (type == "market") {
            if (price == null) return fail(422, "no price for $sym", 42210000)
            val cost = qty * price
            val pos = a.positions[sym]
            if (side == "buy" && cost > a.cash) return fail(403, "insufficient buying power", 40310100)
            // A sell above the held quantity is refused, so no short position ever opens and every
            // position reads side long; Alpaca lets margin accounts sell short.
            if (side == "sell" && (pos == null || pos.qty < qty)) return fail(403, "insufficient qty available for order (requested: $qty)", 40310100)
            if (side == "buy") {
                if (pos == null) a.positions[sym] = Position(qty, price)
                else { pos.avg = (pos.qty * pos.avg + cost).divide(pos.qty + qty, 4, RoundingMode.HALF_UP); pos.qty += qty }
                a.cash -= cost
            } else {
                pos!!.qty -= qty
                if (pos.qty.signum() == 0) a.positions.remove(sym)
                a.cash += cost
            }
            // A market order is filled in full, at once, inside the request; on Alpaca the fill
            // arrives later from the market, possibly in parts.
            order += mapOf("status" to "filled", "filled_qty" to qty.toPlainString(), "filled_avg_price" to money(price), "filled_at" to now)
        }
        a.orders += order
        return ok(placed)
    }

    private fun cancel(a: Account, id: String): Reply {
        val i = a.orders.indexOfFirst { it["id"] == id }
        if (i < 0) return fail(404, "order not found", 40410000)
        if (a.orders[i]["status"] !in OPEN) return fail(422, "order is not cancelable", 42210000)
        a.orders[i] = a.orders[i] + mapOf("status" to "canceled", "canceled_at" to Instant.now().toString())
        return Reply(204, null)
    }

    private fun money(v: BigDecimal) = v.setScale(2, RoundingMode.HALF_UP).toPlainString()

    private companion object {
        val OPEN = setOf("new", "accepted", "pending_new", "partially_filled")
    }
}
