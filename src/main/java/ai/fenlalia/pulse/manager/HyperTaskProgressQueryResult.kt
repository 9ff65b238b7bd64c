/*
 * Holds a status code, success flag, optional message, log text and parameter map.
 */
package ai.fenlalia.pulse.manager

/**
 * Data class equality and hashing compare all five values.
 */
data class HyperTaskProgressQueryResult(
    val success: Boolean,
    val result_log: String?,
    val result_params: Map<String, Any?>?,
    val code: Int,
    val message: String?
)
