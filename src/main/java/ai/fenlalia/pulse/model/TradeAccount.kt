/*
 * Holds one trading account's credentials, raw JSON data, blocked flag and nullable money
 * balances.
 */
package ai.fenlalia.pulse.model

import java.math.BigDecimal
import org.json.JSONObject

/**
 * Every property is a var with a default, so an empty instance can be filled in later, though each
 * change alters equals and hashCode.
 */
data class TradeAccount(
    var platform: String? = null,
    var accountId: String? = null,
    var accountType: String? = null,
    var accountNumber: String? = null,
    var accessKey: String? = null,
    var accessSecret: String? = null,
    var data: JSONObject? = null,
    var accountBlocked: Boolean = false,
    var cash: BigDecimal? = null,
    var portfolioValue: BigDecimal? = null,
    var longMarketValue: BigDecimal? = null,
    var buyingPower: BigDecimal? = null
)
