/*
 * Holds one task template as an immutable value: six strings are required, while the numeric
 * statistics, metadata, summary text and raw parameter JSON default to null when absent.
 */
package ai.fenlalia.pulse.ui.autotrading

/**
 * As a data class, items with identical fields compare equal, and copy() changes chosen fields
 * only.
 */
data class TaskTemplateItem(
    val id: String,

    val templateKey: String,

    val market: String,
    val symbol: String,
    val strategy: String,
    val timeframe: String,

    val title: String? = null,
    val timerange: String? = null,
    val trades: Int? = null,
    val profitTotalPct: Double? = null,
    val winrate: Double? = null,
    val sharpe: Double? = null,
    val maxDrawdown: Double? = null,
    val maxDrawdownPct: Double? = null,
    val cagr: Double? = null,
    val gmtModify: String? = null,
    val templateVersion: Int? = null,
    val status: String? = null,

    // Optional: summary string
    val summaryText: String? = null,

    // Optional: raw params json
    val paramsJsonRaw: String? = null
)
