/*
 * Describes a sector and its symbols; order is its only mutable field.
 */
package ai.fenlalia.pulse.model

data class SectorDef(
    val sector: String,
    val label: String,
    val description: String?,
    val symbols: List<String>,
    var order: Int,
)
