/*
 * Loads the positions of a task through the same encrypted post path and turns each record object
 * into a TaskPositionInfo. Every field is read through optMultiString, which is given several
 * alternative key spellings. The status fields are read after the records. A parse failure still
 * returns a result, with success false and code -1, while missing auth or a failed post returns
 * null.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.utils.encrypt.CryptoPayload

import android.content.Context

import org.json.JSONObject

// 查询任务持仓接口
internal suspend fun PulseTaskManager.queryTaskPositionsIo(
    context: Context,
    taskId: String
): TaskPositionQueryResult? {
    val triple = loadAuthAndBaseUrl() ?: return null
    val auth = triple.first
    val baseUrl = triple.second
    val requestJson = JSONObject().apply { put("taskId", taskId) }
    val plain = requestJson.toString()
    val enc = CryptoPayload.buildEncryptedString(context, plain)
    val body = wrapEncryptedPayload(enc, plain)
    val resp = postEncryptedJson(baseUrl + "/auto_trade_task/task/positions", auth, body) ?: return null
    return try {
        val obj = JSONObject(resp)
        val arr = extractRecordsArray(obj)
        val list = mutableListOf<TaskPositionInfo>()
        if (arr != null) {
            for (i in 0 until arr.length()) {
                // Records that are not JSON objects are skipped rather than failing the whole
                // list.
                val it = arr.optJSONObject(i) ?: continue
                list.add(
                    TaskPositionInfo(
                        taskId = it.optMultiString("taskId", "task_id", "tid"),
                        orderId = it.optMultiString("orderId", "order_id", "oid"),
                        symbol = it.optMultiString("symbol", "sym"),
                        orderQty = it.optMultiString("orderQty", "order_qty", "qty"),
                        filledQty = it.optMultiString("filledQty", "filled_qty", "filled"),
                        avgEntryPrice = it.optMultiString("avgEntryPrice", "avg_entry_price", "avgPrice", "avg_price"),
                        createdAt = it.optMultiString("createdAt", "created_at", "date", "time", "entryAt", "entry_at")
                    )
                )
            }
        }
        // Absent status keys default to success, code 0 and "OK", so a response holding only
        // records counts as successful.
        val ok = obj.optBoolean("success", true)
        val code = obj.optInt("code", 0)
        val message = obj.optString("message", "OK")
        TaskPositionQueryResult(success = ok, records = list, code = code, message = message)
    } catch (e: Throwable) {
        TaskPositionQueryResult(success = false, records = emptyList(), code = -1, message = "解析失败：${e.message}")
    }
}
