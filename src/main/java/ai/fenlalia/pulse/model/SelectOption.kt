/*
 * Keyed choice whose mutable selected flag starts false.
 */
package ai.fenlalia.pulse.model

data class SelectOption(
    val key: String,
    val label: String,
    var selected: Boolean = false,
)
