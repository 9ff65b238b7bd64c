package ai.fenlalia.pulse.ui.energy

/**
 * Encapsulates the points UI update from onViewCreated.
 */
internal class ViewCreatedPointsUpdater(
    private val fragment: BuyEnergyFragment,
    private val balance: Long,
) {
    fun update() {
        // Does nothing when _binding is null; call on the main thread.
        fragment._binding?.pointsValue?.setText(balance.toString())
    }
}
