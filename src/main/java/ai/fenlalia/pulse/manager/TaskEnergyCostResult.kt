package ai.fenlalia.pulse.manager

/**
 * 任务能量消耗单项返回
 */
data class TaskEnergyCostResult(
    val success: Boolean,
    val total: Int,
    val code: Int,
    val message: String?,
)
