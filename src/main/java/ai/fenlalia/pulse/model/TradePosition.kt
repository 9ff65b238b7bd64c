/*
 * Holds one position as Gson maps it from snake_case JSON keys, keeping the numbers as strings.
 * The helper methods turn those strings into BigDecimal and return zero when a field is null or
 * not a valid number, so callers can do arithmetic without null checks.
 */
package ai.fenlalia.pulse.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class TradePosition(
    /**
     * 标的类型
     */
    @SerializedName("asset_class")
    val assetClass: String? = null,
    /**
     * 标的代码
     */
    @SerializedName("symbol")
    val symbol: String,
    /**
     * 数量
     */
    @SerializedName("qty")
    val qty: String,
    /**
     * 可用数量
     */
    @SerializedName("qty_available")
    val qtyAvailable: String? = null,
    /**
     * 平均成本
     */
    @SerializedName("avg_entry_price")
    val avgEntryPrice: String? = null,
    /**
     * 当前价
     */
    @SerializedName("current_price")
    val currentPrice: String? = null,
    /**
     * 浮动盈亏
     */
    @SerializedName("unrealized_pl")
    val unrealizedPL: String? = null,
    /**
     * 市值
     */
    @SerializedName("market_value")
    val marketValue: String? = null,
    /**
     * 标的名称
     */
    var name: String? = null,
) {
    fun qtyAsBig(): BigDecimal {
        // Since qty is non-null, zero here comes only from a failed parse: "abc" gives 0, while
        // "1.50" gives 1.50 with its scale kept.
        return qty.toBigDecimalOrNull() ?: BigDecimal.ZERO
    }
    
    fun avgPriceAsBig(): BigDecimal {
        return avgEntryPrice?.toBigDecimalOrNull() ?: BigDecimal.ZERO
    }
    
    fun curPriceAsBig(): BigDecimal {
        return currentPrice?.toBigDecimalOrNull() ?: BigDecimal.ZERO
    }
    
    fun mktValAsBig(): BigDecimal {
        return marketValue?.toBigDecimalOrNull() ?: BigDecimal.ZERO
    }
    
    fun uplAsBig(): BigDecimal {
        return unrealizedPL?.toBigDecimalOrNull() ?: BigDecimal.ZERO
    }
}
