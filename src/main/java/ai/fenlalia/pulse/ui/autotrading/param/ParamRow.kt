/*
 * Two row kinds the adapter shows: a group title or one TaskParam.
 */
package ai.fenlalia.pulse.ui.autotrading.param

import ai.fenlalia.pulse.model.TaskParam

sealed class ParamRow {
    data class Header(val title: String) : ParamRow()
    data class Item(val param: TaskParam) : ParamRow()
}
