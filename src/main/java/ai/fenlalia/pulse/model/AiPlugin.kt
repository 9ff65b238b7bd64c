/*
 * Needs only name and label; description, params and enableSector default to null, an empty list
 * and false.
 */
package ai.fenlalia.pulse.model

data class AiPlugin(
    val name: String,
    val label: String,
    val description: String? = null,
    val params: List<TaskParam> = emptyList(),
    val enableSector: Boolean = false,
)
