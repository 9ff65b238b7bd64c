/*
 * Names a group of task parameters, kept in list order.
 */
package ai.fenlalia.pulse.model

data class ParamGroup(
    val groupName: String,
    val params: List<TaskParam>
)
