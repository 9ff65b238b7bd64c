/*
 * Two kinds of row for a holdings list: a single header, and items that each wrap a Holding.
 */
package ai.fenlalia.pulse.model.stock

sealed class HoldingRow {
    data object Header : HoldingRow()
    data class Item(val data: Holding) : HoldingRow()
}
