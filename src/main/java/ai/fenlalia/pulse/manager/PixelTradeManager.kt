/*
 * Maps three known product ids to short package codes through a lazily created shared instance;
 * other ids pass through unchanged, and null becomes empty.
 */
package ai.fenlalia.pulse.manager

class PixelTradeManager {

    companion object {
        val shared: PixelTradeManager by lazy { PixelTradeManager() }
    }

    fun getSkuCode(productId: String?): String {
        return when (productId) {
            "pulse_force_120" -> "base"
            "pulse_force_800" -> "Apkg"
            "pulse_force_2000" -> "Bpkg"
            else -> productId ?: ""
        }
    }

}
