// Stand-in for Google Sign-In's status codes (the Sign-In SDK is not rebuilt here).
package com.google.android.gms.auth.api.signin

object GoogleSignInStatusCodes {
    const val SIGN_IN_CANCELLED = 12501

    fun getStatusCodeString(code: Int): String =
        if (code == SIGN_IN_CANCELLED) "SIGN_IN_CANCELLED" else "STATUS_$code"
}
