package ai.fenlalia.pulse.manager

/**
 * 任务 Pulse 信息
 */
data class TaskPulseInfo(
    val recordId: String? = null,
    val taskId: String? = null,
    val orderId: String? = null,
    val side: String? = null,
    val orderQty: Double? = null,
    val filledQty: Double? = null,
    val currPrice: Double? = null,
    val currHigh: Double? = null,
    val currLow: Double? = null,
    val avgPrice: Double? = null,
    val buyPrice: Double? = null,
    val profit: Double? = null,
    val outcome: Int? = null,
    val createdAt: String? = null
)
