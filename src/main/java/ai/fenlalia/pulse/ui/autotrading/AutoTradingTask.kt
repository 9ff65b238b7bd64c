package ai.fenlalia.pulse.ui.autotrading

import org.json.JSONArray
import org.json.JSONObject

/**
 * ✅ 工具函数组
 *
 * 说明：
 * 递归转换成可安全传输的 Map/List。
 */

internal fun JSONObject.toKotlinMap(): Map<String, Any?> {
    return keys().asSequence().associateWith { key ->
        opt(key).toParcelableSafe()
    }
}

private fun JSONArray.toKotlinList(): List<Any?> {
    return (0 until length()).map { index ->
        opt(index).toParcelableSafe()
    }
}

/**
 * Turns JSONObject.NULL into real null. Any unlisted type becomes its string, so the result holds
 * only maps, lists, primitives and strings.
 */
internal fun Any?.toParcelableSafe(): Any? = when (this) {
    null, JSONObject.NULL -> null
    is JSONObject -> this.toKotlinMap()
    is JSONArray -> this.toKotlinList()
    is String, is Boolean, is Int, is Long, is Double, is Float -> this
    else -> this.toString()
}

/**
 * Returns null for a missing key, a JSON null, blank text, or the text "null" in any case.
 */
internal fun JSONObject.optNullableString(key: String): String? {
    if (isNull(key)) return null
    val value = optString(key, null)
    if (value.isNullOrBlank()) return null
    if (value.equals("null", ignoreCase = true)) return null
    return value
}
