package ai.fenlalia.pulse.auth

import android.content.Context
import android.content.pm.PackageManager

/** Which sign-in methods this device can offer. */
object AuthAvailability {

    private const val PLAY_SERVICES_PACKAGE = "com.google.android.gms"

    /** Google Sign-In needs Google Play services on the device. */
    fun isGoogleSignInSupported(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(PLAY_SERVICES_PACKAGE, 0)
        true
    } catch (_: PackageManager.NameNotFoundException) {
        false
    }
}
