/*
 * A selectable choice that may carry its own nested task parameters.
 */
package ai.fenlalia.pulse.model

data class ParamSelectOption(
    val key: String,
    val label: String,
    val params: List<TaskParam>? = null,
) {
    /**
     * Yields only the label wherever the option is turned into text.
     */
    override fun toString(): String {
        return label
    }
}
