/*
 * Pairs a key with title and description string resources.
 */
package ai.fenlalia.pulse.ui.autotrading.hyper

data class HyperLossDef(
    val key: String,
    val nameRes: Int,
    val descRes: Int
)
