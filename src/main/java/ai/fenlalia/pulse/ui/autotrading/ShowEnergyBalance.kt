/*
 * Writes the balance as plain digits while the view exists.
 */
package ai.fenlalia.pulse.ui.autotrading

/** 顯示能量餘額 */
fun CreateAutoTradeTaskFragment.showEnergyBalance(bal: Long) {
    _binding?.let { b ->
        b.includeEnergy.tvEnergyValue.text = bal.toString()
    }
}
