/*
 * Computes VAT for a net amount from a fixed per-country rate table, rounding net, tax and gross
 * with HALF_UP to a scale picked by currency. It keeps no state beyond its constant tables.
 */
package ai.fenlalia.pulse.ui.energy.stripe

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

object VATCalculator {
    // VAT rate by upper-case country code; unknown countries get zero
    private val RATE = mapOf(
        "DE" to BigDecimal("0.19"), "FR" to BigDecimal("0.20"),
        "IT" to BigDecimal("0.22"), "ES" to BigDecimal("0.21"),
        "NL" to BigDecimal("0.21"), "PL" to BigDecimal("0.23"),
        "SE" to BigDecimal("0.25"), "FI" to BigDecimal("0.255"),
        "PT" to BigDecimal("0.23"), "IE" to BigDecimal("0.23"),
        "DK" to BigDecimal("0.25"), "AT" to BigDecimal("0.20"),
        "BE" to BigDecimal("0.21"), "CZ" to BigDecimal("0.21"),
        "RO" to BigDecimal("0.19"), "HU" to BigDecimal("0.27"),
        "GR" to BigDecimal("0.24"), "HR" to BigDecimal("0.25"),
        "EE" to BigDecimal("0.24"), "LT" to BigDecimal("0.21"),
        "LV" to BigDecimal("0.21"), "LU" to BigDecimal("0.17"),
        "MT" to BigDecimal("0.18"), "SI" to BigDecimal("0.22"),
        "SK" to BigDecimal("0.23"), "CY" to BigDecimal("0.19"),
        "GB" to BigDecimal("0.20"), "UK" to BigDecimal("0.20"),
        "NO" to BigDecimal("0.25"), "CH" to BigDecimal("0.081"),
        "IS" to BigDecimal("0.24"), "TR" to BigDecimal("0.20")
    )
    // Currencies rounded to whole units (no minor digits)
    private val ZERO_MINOR = setOf("JPY","KRW","VND","CLP","ISK")

    /**
     * Net, tax and gross all carry the same scale, which is reported here so callers can format or
     * convert the amounts consistently.
     */
    data class VATResult(
        val rate: BigDecimal,
        val net: BigDecimal,
        val tax: BigDecimal,
        val gross: BigDecimal,
        val scale: Int
    )

    fun computeForNet(net: BigDecimal, country: String, currency: String): VATResult {
        // Lookup is case-insensitive, so "de" finds 0.19; an unknown country gives a zero tax and
        // a gross equal to the rounded net.
        val rate = RATE[country.uppercase(Locale.US)] ?: BigDecimal.ZERO
        val scale = if (ZERO_MINOR.contains(currency.uppercase(Locale.US))) 0 else 2
        // Example: a net of 9.99 with FI gives 9.99 × 0.255 = 2.54745, rounded to 2.55.
        val tax = net.multiply(rate).setScale(scale, RoundingMode.HALF_UP)
        // The tax is already at the target scale, so only the extra digits of net are rounded
        // here.
        val gross = net.add(tax).setScale(scale, RoundingMode.HALF_UP)
        // Example: JPY with DE and a net of 999 gives a tax of 189.81, rounded to 190, and a gross
        // of 1189.
        return VATResult(rate, net.setScale(scale, RoundingMode.HALF_UP), tax, gross, scale)
    }
}
