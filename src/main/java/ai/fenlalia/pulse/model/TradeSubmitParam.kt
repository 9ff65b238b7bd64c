package ai.fenlalia.pulse.model

import java.math.BigDecimal

/**
 * Mutable data class: equals and hashCode cover every field, so changing one after storing the
 * instance in a hashed collection makes it unfindable.
 */
data class TradeSubmitParam(
    var side:String, //BuyIn 买入，SellOut，卖出
    var symbol:String, //代码
    var assetsType:String, //Stock 股票，Option 期权，Future 期货
    var orderType:String, //OrderTypeMarketValue 市价订单，OrderTypeLimit 限价订单，OrderTypeStop 停损订单，OrderTypeStopLimit 停损限价订单, OrderTypeTrailStop 追踪止损，OrderTypeTrailStopLimit  追踪限价
    var purchaseType: String,//PurchaseByMoney 按资金，PurchaseByAmount 按数量
    var buyAmount: BigDecimal, //金额
    var limitPrice: BigDecimal? = null, //限价单必填
    var stopPrice: BigDecimal? = null, //停止单必填
    var tifValue:String?="day",//day,GTC,IOC,OPG,CLS,FOK
    var trailStopType:String? = null, //Dollar:按金额 Percent:按百分比
    var trailStopValue:BigDecimal? = null, //追踪订单填
)
