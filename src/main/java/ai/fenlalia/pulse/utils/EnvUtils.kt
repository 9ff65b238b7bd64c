/*
 * Reports a fixed environment name, Production, through a property and a getter, so isSandbox
 * always returns false.
 */
package ai.fenlalia.pulse.utils

object EnvUtils {

    val environment: String
        @JvmName("environmentValue") get() = getEnvironment()

    fun getEnvironment(): String {

        return "Production"
    }

    fun isSandbox(): Boolean {
        return getEnvironment().equals("Sandbox", ignoreCase = true)
    }

}
