// Stand-in for Google Sign-In's options (the Sign-In SDK is not rebuilt here).
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(val requestEmail: Boolean) {

    class Builder(@Suppress("UNUSED_PARAMETER") base: GoogleSignInOptions) {
        private var email = false
        fun requestEmail(): Builder = apply { email = true }
        fun build(): GoogleSignInOptions = GoogleSignInOptions(email)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(false)
    }
}
