/*
 * Fetches one auto-trading task by id. The id is encrypted with CryptoPayload and posted to the
 * task info endpoint, and gson maps the returned record to AutoTradingTask. Missing auth, a failed
 * post or a parse error all yield null.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.ui.autotrading.AutoTradingTask
import ai.fenlalia.pulse.utils.encrypt.CryptoPayload

import android.content.Context

import org.json.JSONObject

// 查询任务详情接口
internal suspend fun PulseTaskManager.queryTaskInfoIo(
    context: Context,
    taskId: String
): AutoTradingTask? {
    val triple = loadAuthAndBaseUrl() ?: return null
    val auth = triple.first
    val baseUrl = triple.second
    // This endpoint's body uses the snake_case key task_id.
    val requestJson = JSONObject().apply { put("task_id", taskId) }
    val plain = requestJson.toString()
    val enc = CryptoPayload.buildEncryptedString(context, plain)
    val body = wrapEncryptedPayload(enc, plain)
    val resp = postEncryptedJson(baseUrl + "/auto_trade_task/task/info", auth, body) ?: return null
    return try {
        val obj = JSONObject(resp)
        val record = extractRecordObjectCompat(obj, "records")
        if (record != null) gson.fromJson(record.toString(), AutoTradingTask::class.java) else null
    } catch (_: Throwable) { null }
}
