/*
 * Turns algorithm JSON into a TradeAlgorithm with Gson and flattens its parameter groups into
 * adapter rows.
 */
package ai.fenlalia.pulse.ui.autotrading.param

import ai.fenlalia.pulse.model.ParamGroup
import ai.fenlalia.pulse.model.TradeAlgorithm
import com.google.gson.Gson

fun parseAlgorithmJson(json: String): TradeAlgorithm {
    return Gson().fromJson(json, TradeAlgorithm::class.java)
}

fun buildRows(groups: List<ParamGroup>): MutableList<ParamRow> {
    val list = mutableListOf<ParamRow>()
    groups.forEach { g ->
        list.add(ParamRow.Header(g.groupName))
        // Every group gets a Header, even one with no params, followed by its params in order.
        g.params.forEach { p -> list.add(ParamRow.Item(p)) }
    }
    return list
}
