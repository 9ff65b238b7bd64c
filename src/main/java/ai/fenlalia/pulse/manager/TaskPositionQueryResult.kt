package ai.fenlalia.pulse.manager

/**
 * 任务持仓查询结果
 */
data class TaskPositionQueryResult(
    val success: Boolean,
    val records: List<TaskPositionInfo>?,
    val code: Int,
    val message: String?,
)
