/*
 * Lenient org.json readers that return null instead of throwing, plus a helper that maps an array
 * of objects to a list.
 */
package ai.fenlalia.pulse.utils

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.optDoubleOrNull(key: String): Double? =
    if (!has(key) || isNull(key)) null else when (val x = opt(key)) {
        is Number -> x.toDouble()
        is String -> x.toDoubleOrNull()
        else      -> x.toString().toDoubleOrNull()
    }

/**
 * Numbers are truncated, so 3.9 gives 3, but the string "3.9" fails toIntOrNull and gives null.
 */
fun JSONObject.optIntOrNull(key: String): Int? =
    if (!has(key) || isNull(key)) null else when (val x = opt(key)) {
        is Number -> x.toInt()
        is String -> x.toIntOrNull()
        else      -> x.toString().toIntOrNull()
    }

/** Maps each element of the array, read as an object, in order. */
inline fun <T> JSONArray.mapJson(transform: (JSONObject) -> T): List<T> =
    (0 until length()).map { transform(getJSONObject(it)) }
