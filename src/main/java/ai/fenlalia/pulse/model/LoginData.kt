/*
 * Holds tokens, a session id, a redirect URI, the user and the LoginParam. Every field is nullable
 * and defaults to null, so any subset may be supplied.
 */
package ai.fenlalia.pulse.model

data class LoginData(
    val idToken: String? = null,
    val jsessionid: String? = null,
    val redirectUri: String? = null,
    val refreshToken: String? = null,
    val refreshTokenExpiredIn: String? = null,
    val token: String? = null,
    val expired: Long? = null,
    val user: LoginUserData? = null,
    val loginParam: LoginParam? = null,
)
