/*
 * Shows "---" as the energy value while a balance is loading.
 */
package ai.fenlalia.pulse.ui.autotrading

fun CreateAutoTradeTaskFragment.resetEnergyValue() {
    _binding?.apply {
        this.includeEnergy.tvEnergyValue.text = "---"
    }
}
