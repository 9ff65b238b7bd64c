package ai.fenlalia.pulse.ui.energy.stripe

/** Response DTO returned by the backend. */
data class CreateIntentResponse(
    val publishableKey: String,
    val clientSecret: String,
    val paymentIntentId: String?
)
