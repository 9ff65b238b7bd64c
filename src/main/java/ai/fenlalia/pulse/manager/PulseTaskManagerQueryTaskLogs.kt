/*
 * Loads the log lines for a task. The request carries the task filters, the logged-in account and
 * the current trade account, and is sent encrypted; the returned records are flattened into plain
 * strings. Missing auth gives null, while a failed post or a parse error gives an empty list, so
 * callers can tell the two apart.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.utils.encrypt.CryptoPayload

import android.content.Context

import org.json.JSONObject

// 查询任务日志接口
internal suspend fun PulseTaskManager.queryTaskLogsIo(
    context: Context,
    symbol: String,
    taskType: String,
    taskId: String,
    limit: Int
): List<String>? {
    val bundle = loadAuthAndBaseUrl() ?: return null
    val auth = bundle.first
    val baseUrl = bundle.second
    val login = bundle.third.login
    val accountName = login.user?.account.orElseEmpty()
    val tradeAccount = GlobalSessionManager.getCurrentAccount()?.accountNumber
        ?: "ANONYMOUS"
    val requestJson = JSONObject().apply {
        put("symbol", symbol)
        put("taskType", taskType)
        put("taskId", taskId)
        put("accountName", accountName)
        put("tradeAccount", tradeAccount)
        put("limit", limit)
    }
    val plain = requestJson.toString()
    val enc = CryptoPayload.buildEncryptedString(context, plain)
    val body = wrapEncryptedPayload(enc, plain)
    val resp = postEncryptedJson(baseUrl + "/auto_trade_task/logs/view", auth, body) ?: return emptyList()
    return try {
        val obj = JSONObject(resp)
        val arr = extractRecordsArray(obj, "records")
        val list = mutableListOf<String>()
        if (arr != null) {
            for (i in 0 until arr.length()) {
                when (val el = arr.opt(i)) {
                    is String -> list.add(el)
                    is JSONObject -> {
                        // Object entries use message first, then msg, and otherwise their whole
                        // JSON text, so {"msg":"filled"} becomes "filled".
                        val msg = el.optString("message", null) ?: el.optString("msg", null) ?: el.toString()
                        list.add(msg)
                    }
                    null -> { /* skip */ }
                    else -> list.add(el.toString())
                }
            }
        }
        list
    } catch (_: Throwable) { emptyList() }
}
