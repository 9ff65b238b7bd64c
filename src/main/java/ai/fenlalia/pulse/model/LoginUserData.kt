/*
 * Carries one user's login details, all as nullable values.
 */
package ai.fenlalia.pulse.model

/**
 * The three Boolean flags have no defaults, so every constructor call must pass them, even if only
 * as null.
 */
data class LoginUserData(
    val account: String? = null,
    val name: String? = null,
    val browser: String? = null,
    val device: String? = null,
    val userId: String? = null,
    val gender: Int? = null,
    val globalUser: Boolean?,
    val blocked: Boolean?,
    val deleted: Boolean?,
    val lastLoginTime: String? = null,
)
