/*
 * Holds the fixed, ordered list of loss options the selection dialog offers, each with a key and
 * its string resources. This order is what the adapter shows when no filter is active. indexOfKey
 * maps a key back to its position in that order.
 */
package ai.fenlalia.pulse.ui.autotrading.hyper

import ai.fenlalia.pulse.R

object HyperLossDefs {
    /**
     * The key is both the value the dialog returns and what indexOfKey matches on, so renaming one
     * changes both.
     */
    val ALL: List<HyperLossDef> = listOf(
        HyperLossDef(
            key = "OnlyProfitHyperOptLoss",
            nameRes = R.string.loss_only_profit_title,
            descRes = R.string.loss_only_profit_desc
        ),
        HyperLossDef(
            key = "SharpeHyperOptLoss",
            nameRes = R.string.loss_sharpe_title,
            descRes = R.string.loss_sharpe_desc
        ),
        HyperLossDef(
            key = "SortinoHyperOptLoss",
            nameRes = R.string.loss_sortino_title,
            descRes = R.string.loss_sortino_desc
        ),
        HyperLossDef(
            key = "CalmarHyperOptLoss",
            nameRes = R.string.loss_calmar_title,
            descRes = R.string.loss_calmar_desc
        ),
        HyperLossDef(
            key = "MaxDrawDownHyperOptLoss",
            nameRes = R.string.loss_mdd_title,
            descRes = R.string.loss_mdd_desc
        ),
        HyperLossDef(
            key = "MaxDrawDownPerPairHyperOptLoss",
            nameRes = R.string.loss_mdd_per_pair_title,
            descRes = R.string.loss_mdd_per_pair_desc
        ),
        HyperLossDef(
            key = "MaxDrawDownRelativeHyperOptLoss",
            nameRes = R.string.loss_mdd_relative_title,
            descRes = R.string.loss_mdd_relative_desc
        ),
        HyperLossDef(
            key = "ProfitDrawDownHyperOptLoss",
            nameRes = R.string.loss_profit_dd_title,
            descRes = R.string.loss_profit_dd_desc
        ),
        HyperLossDef(
            key = "MultiMetricHyperOptLoss",
            nameRes = R.string.loss_multi_metric_title,
            descRes = R.string.loss_multi_metric_desc
        ),
        HyperLossDef(
            key = "ShortTradeDurHyperOptLoss",
            nameRes = R.string.loss_short_dur_title,
            descRes = R.string.loss_short_dur_desc
        )
    )

    /**
     * The match is exact and case-sensitive, and an unknown key returns -1: "SharpeHyperOptLoss"
     * gives 1, while "sharpehyperoptloss" gives -1.
     */
    fun indexOfKey(key: String): Int = ALL.indexOfFirst { it.key == key }
}
