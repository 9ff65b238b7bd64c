/*
 * Holds the data for checking a Google Play purchase: `orderId` and `verifyCode` may be left out,
 * and `environment` defaults to "Production".
 */
package ai.fenlalia.pulse.ui.energy

data class GoogleVerifyRequest(
    val userId: String,
    val tenantId: String,
    val tenantCode: String?,
    val bundleId: String,
    val productId: String,
    val purchaseToken: String,
    val orderId: String? = null,
    val verifyCode: String? = null,
    val environment: String = "Production",
    val price: String,
    val currency: String
)
