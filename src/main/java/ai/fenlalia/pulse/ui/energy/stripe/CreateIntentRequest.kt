package ai.fenlalia.pulse.ui.energy.stripe

/** Request DTO the app sends to the backend. */
data class CreateIntentRequest(
    val userId: String,
    val tenantId: String,
    val bundleId: String,
    val productId: String,
    val productType: String,
    val amount: Int,
    val net: Int,
    val tax: Int,
    val currency: String,
    val country: String,
    val description: String
)
