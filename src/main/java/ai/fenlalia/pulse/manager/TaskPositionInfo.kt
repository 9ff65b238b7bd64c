package ai.fenlalia.pulse.manager

/**
 * 任务持仓信息
 */
data class TaskPositionInfo(
    val taskId: String?,
    val orderId: String?,
    val symbol: String?,
    val orderQty: String?,
    val filledQty: String?,
    val avgEntryPrice: String?,
    val createdAt: String?,
)
