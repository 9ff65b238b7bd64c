/*
 * Bundles the inputs for one auto-trade task; each var field defaults to null and can be set after
 * construction, while the val fields stay fixed once the object is built.
 */
package ai.fenlalia.pulse.manager

data class AutoTradeTaskParam(
    val taskId: String? = null,
    val energyCost: Int,
    var token: String? = null,
    var userId: String? = null,
    val taskType: String,
    var userAccount: String? = null,
    var tradeAccountNumber: String? = null,
    var accessKey: String? = null,
    var accessSecret: String? = null,
    var platform: String? = null,
    var accountType: String? = null,
    val duration: Int,
    val symbol: String,
    val strategy: String,
    var workers: Int? = null,
    var hyper_loss: String? = null,
    var epochs: Int? = null,
    var minTrades: Int? = null,
    val params: Map<String, String>,
    val anonymous: Boolean? = false,
)
