// Stand-in for Google Sign-In (the Sign-In SDK is not rebuilt here). A sign-in answers
// cancelled unless a test's own call has handed it an account with nextAccount.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

object GoogleSignIn {

    /** The account the next sign-in answers with; only a test sets it. Used once. */
    @Volatile
    var nextAccount: GoogleSignInAccount? = null

    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(context, options)

    fun getSignedInAccountFromIntent(@Suppress("UNUSED_PARAMETER") data: Intent?): Task<GoogleSignInAccount> {
        val account = nextAccount
        nextAccount = null
        return if (account != null) Task(account, null)
        else Task(null, ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED))
    }
}
