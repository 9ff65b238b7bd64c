/*
 * Initialises LocalUserManager with the Application instance when the process starts.
 */
package ai.fenlalia.pulse

import ai.fenlalia.pulse.manager.LocalUserManager
import android.app.Application

class PulseForceApp: Application() {
    override fun onCreate() {
        super.onCreate()
        LocalUserManager.init(this)
    }
}
