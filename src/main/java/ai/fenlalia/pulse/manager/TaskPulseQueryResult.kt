package ai.fenlalia.pulse.manager

/**
 * Pulse 列表查询结果
 */
data class TaskPulseQueryResult(
    val success: Boolean,
    val records: List<TaskPulseInfo>?,
    val code: Int,
    val message: String?
)
