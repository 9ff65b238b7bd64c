package ai.fenlalia.pulse.ui.orders.model

// A row of the orders list: either the header or a single order
sealed class OrderRow {
    /**
     * Header is a singleton, so all header rows compare equal.
     */
    object Header : OrderRow()
    data class Item(val order: Order) : OrderRow()
}
