package ai.fenlalia.pulse.model.stock

/**
 * One row (holding) in the portfolio list.
 *
 * We pass all UI-ready strings for simplicity (price with $, qty with 2 decimals, etc.).
 */
data class Holding(
    val country: String,
    val name: String,                 // Company name
    val symbol: String,               // Ticker/symbol
    val latestPrice: String,          // e.g. "$212.34"
    val avgEntry: String,             // e.g. "$198.10"
    val qty: String,                  // e.g. "10.00"
    val locked: String,               // e.g. "0.00"
    val marketValue: String,          // e.g. "$2,123.40"
    val plRef: String,               // e.g. "+$120.00 (+6.05%)"
    val plPositive: Boolean,          // color only
    val assetClass: String = "" // e.g., "Stock", "US Option"
)
