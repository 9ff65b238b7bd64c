// Stand-in for Google Play services' ApiException (the Sign-In SDK is not rebuilt here).
package com.google.android.gms.common.api

class ApiException(val statusCode: Int) : Exception("status $statusCode")
