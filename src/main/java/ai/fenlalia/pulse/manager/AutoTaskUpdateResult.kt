/*
 * Outcome of updating an auto task, carrying the task id when one is present.
 */
package ai.fenlalia.pulse.manager

data class AutoTaskUpdateResult(
    val success: Boolean,
    val taskId: String?,
    val code: Int,
    val message: String?
)
