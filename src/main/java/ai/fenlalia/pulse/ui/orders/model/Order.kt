/*
 * Holds one order as plain values, with price and status kept as strings.
 */
package ai.fenlalia.pulse.ui.orders.model

/**
 * Equality compares all nine fields.
 */
data class Order(
    val id: String,
    val symbol: String,
    val side: String,
    val orderType: String,
    val qty: Int,
    val filledQty: Int,
    val avgFilledPrice: String,
    val status: String,
    val date: String
)
