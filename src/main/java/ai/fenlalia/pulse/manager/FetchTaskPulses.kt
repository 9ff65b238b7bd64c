/*
 * Fetches one page of a task's pulse records: the task id and start offset are encrypted, wrapped
 * with their plain text and posted with the stored auth token, and each returned record is mapped
 * into a TaskPulseInfo. A null return means no token or base URL, or no response body, while an
 * unparseable body instead gives a failed result with code -1.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.utils.encrypt.CryptoPayload
import android.content.Context
import org.json.JSONObject

/**
 * 拉取指定任务的 Pulse 列表（POST {base}/auto_trade_task/task/pulse_list）。
 *
 * 响应字段：
 *  - 字段映射：优先当前命名，再回退简化/短键，以及常见别名；时间字段支持 created_at/entryAt/entry_at/time/date。
 *  - 其它：success/code/message
 */
internal suspend fun PulseTaskManager.queryTaskPulsesIo(context: Context, taskId: String, start: Int): TaskPulseQueryResult? {
    val (authToken, baseUrl) = loadAuthAndBaseUrl() ?: return null

    val url = "$baseUrl/auto_trade_task/task/pulse_list"

    val plain = JSONObject().apply {
        put("taskId", taskId)
        put("start", start)
    }
    val plainStr = plain.toString()
    val encryptedStr = CryptoPayload.buildEncryptedString(context, plainStr)
    val body = wrapEncryptedPayload(encryptedStr, plainStr)

    val bodyText = postEncryptedJson(url, authToken, body) ?: return null

    return runCatching {
        val root = JSONObject(bodyText)
        // A null records array is not an error, so the result just keeps an empty item list.
        val arr = extractRecordsArray(root)
        val items = mutableListOf<TaskPulseInfo>()
        if (arr != null) {
            for (i in 0 until arr.length()) {
                // Entries that are not JSON objects are skipped rather than failing the whole
                // page.
                val it = arr.optJSONObject(i) ?: continue
                // Numeric fields read one key each, so a missing price or quantity becomes NaN and
                // a missing outcome becomes 0.
                items += TaskPulseInfo(
                    recordId = it.optMultiString("id", "recordId", "rid"),
                    taskId = it.optMultiString("task_id", "taskId", "tid"),
                    orderId = it.optMultiString("order_id", "orderId", "oid"),
                    side = it.optMultiString("side", "s"),
                    orderQty = it.optDouble("order_qty"),
                    filledQty = it.optDouble("filled_qty"),
                    currPrice = it.optDouble("curr_price"),
                    currHigh = it.optDouble("curr_high"),
                    currLow = it.optDouble("curr_low"),
                    avgPrice = it.optDouble("avg_price"),
                    buyPrice = it.optDouble("buy_price"),
                    profit = it.optDouble("profit"),
                    outcome = it.optInt("outcome"),
                    createdAt = it.optMultiString("created_at", "entryAt", "entry_at", "time", "date")
                )
            }
        }
        // Absent status fields count as success with code 0 and message OK.
        val success = root.optBoolean("success", true)
        val code = root.optInt("code", 0)
        val message = root.optString("message", "OK")
        TaskPulseQueryResult(success, items, code, message)
    }.getOrElse { e -> TaskPulseQueryResult(false, emptyList(), -1, "解析失败：${e.message}") }
}

private fun JSONObject.optDoubleOrNull(vararg keys: String): Double? {
    // Keys are tried in order, and absent keys, JSON-null keys and values that don't parse all
    // fall through, so {"a":"x","b":"2.5"} with keys a, b gives 2.5.
    for (k in keys) if (has(k) && !isNull(k)) {
        val any = opt(k)
        val v = when (any) {
            is Number -> any.toDouble(); is String -> any.toDoubleOrNull(); else -> any?.toString()?.toDoubleOrNull()
        }
        if (v != null) return v
    }
    return null
}

private fun JSONObject.optIntOrNull(vararg keys: String): Int? {
    // Uses the same lookup as optDoubleOrNull, but a Number is truncated by toInt (2.9 gives 2),
    // while the String "2.9" fails toIntOrNull and moves on to the next key.
    for (k in keys) if (has(k) && !isNull(k)) {
        val any = opt(k)
        val v = when (any) {
            is Number -> any.toInt(); is String -> any.toIntOrNull(); else -> any?.toString()?.toIntOrNull()
        }
        if (v != null) return v
    }
    return null
}
