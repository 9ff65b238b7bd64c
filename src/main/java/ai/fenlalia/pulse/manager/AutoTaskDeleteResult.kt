/*
 * Outcome of deleting an auto task: a success flag, a numeric code and an optional message.
 */
package ai.fenlalia.pulse.manager

data class AutoTaskDeleteResult(
    val success: Boolean,
    val code: Int,
    val message: String?
)
