// Stand-in for Google Sign-In's client (the Sign-In SDK is not rebuilt here): its sign-in
// intent opens no account picker; the answer comes from GoogleSignIn.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task

class GoogleSignInClient(context: Context, val options: GoogleSignInOptions) {

    val signInIntent: Intent = Intent(ACTION_SIGN_IN).setPackage(context.packageName)

    fun signOut(): Task<Void> = Task(null, null)

    companion object {
        const val ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN"
    }
}
