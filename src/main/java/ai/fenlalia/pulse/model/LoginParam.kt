/*
 * Holds login inputs. skipVerify defaults to false, and every other field is a nullable String
 * defaulting to null.
 */
package ai.fenlalia.pulse.model

data class LoginParam(
    val skipVerify: Boolean = false,
    val phone: String? = null,
    val smsCode: String? = null,
    val openId: String? = null,
    val email: String? = null,
    val name: String? = null,
    val domain: String? = null,
    val type: String? = null,
)
