/*
 * Carries an auto-trade renewal outcome: a success flag, a numeric code, and an optional task id
 * and message.
 */
package ai.fenlalia.pulse.manager

data class AutoTradeRenewalResult(
    val success: Boolean,
    val taskId: String?,
    val code: Int,
    val message: String?,
)
