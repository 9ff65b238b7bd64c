/*
 * Result of creating an auto task. errCode and errText simply return code and message.
 */
package ai.fenlalia.pulse.manager

data class AutoTaskCreateResult(
    val success: Boolean,
    val taskId: String?,
    val code: Int,
    val message: String?
) {
    val errCode: Int
        get() { return code}
    val errText: String?
        get() { return message}
}
