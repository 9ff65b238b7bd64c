/*
 * Resolves an API code to a localized string resource, falling back to the given text and then to
 * the code itself.
 */
package ai.fenlalia.pulse.utils

import android.content.Context
import java.util.Locale

fun i18nFromCode(
    context: Context,
    code: String?,
    fallback: String? = null,
    vararg formatArgs: Any
): String {
    if (code.isNullOrBlank()) return fallback ?: ""
    val lower = code.lowercase(Locale.US)
    // For example, AUTH-Failed becomes api_code_auth_failed, since resource names allow no
    // hyphens.
    val safe = lower.replace('-', '_')
    val resName = "api_code_$safe"
    val resId = context.resources.getIdentifier(resName, "string", context.packageName)
    return if (resId != 0) {
        if (formatArgs.isEmpty()) context.getString(resId)
        else context.getString(resId, *formatArgs)
    } else {
        fallback ?: code
    }
}
