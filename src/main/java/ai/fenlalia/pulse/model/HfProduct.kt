package ai.fenlalia.pulse.model

/**
 * Prices are Strings, so arithmetic needs parsing first. tax and priceText may be omitted:
 * priceText then shows the currency and price.
 */
data class HfProduct(
    val productId: String,  // 商品id
    val productName: String, // 商品名称
    val productDesc: String,    // 商品描述
    val currency: String, // 币种
    val price: String, // 原价
    val energy: String,
    val index: String,
    val priceCn: String, // 原价人名币
    val tax: String = "0",
    val priceText: String = "$currency $price" // 报价
)
