package ai.fenlalia.pulse.model

/**
 * Every field is required; prices are Strings, so arithmetic needs parsing first.
 */
data class HfProduct(
    val productId: String,  // 商品id
    val productName: String, // 商品名称
    val productDesc: String,    // 商品描述
    val currency: String, // 币种
    val price: String, // 原价
    val priceCn: String, // 原价人名币
    val tax: String,
    val priceText: String // 报价
)
