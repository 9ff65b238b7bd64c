// Stand-in for Google Sign-In's account (the Sign-In SDK is not rebuilt here).
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount(val id: String?, val email: String?, val displayName: String?)
