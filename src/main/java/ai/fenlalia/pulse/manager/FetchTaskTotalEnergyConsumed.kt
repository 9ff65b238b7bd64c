/*
 * Posts an encrypted request carrying the task id to the energy history endpoint with the stored
 * auth token, and reads back the task's total energy consumed.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.utils.encrypt.CryptoPayload
import android.content.Context
import org.json.JSONObject

/**
 * 获取指定任务的总能量消耗（POST {host}/auto_trade_task/energy/history）。
 */
internal suspend fun PulseTaskManager.queryTaskTotalEnergyConsumedIo(context: Context, taskId: String): TaskEnergyCostResult? {
    // Missing auth or base URL returns null rather than a failed result, the same as a missing
    // response body.
    val (authToken, baseUrl) = loadAuthAndBaseUrl() ?: return null

    val url = "$baseUrl/auto_trade_task/energy/history"

    val plain = JSONObject().apply { put("taskId", taskId) }
    val plainStr = plain.toString()
    val encryptedStr = CryptoPayload.buildEncryptedString(context, plainStr)
    val body = wrapEncryptedPayload(encryptedStr, plainStr)

    val bodyText = postEncryptedJson(url, authToken, body) ?: return null

    return runCatching {
        val root = JSONObject(bodyText)
        // Unlike the pulse list, an absent success field reads as false. An absent total reads as
        // 0, and a parse error gives a failed result with code -1.
        TaskEnergyCostResult(
            success = root.optBoolean("success", false),
            total = root.optInt("total", 0),
            code = root.optInt("code", 0),
            message = root.optString("message", "OK")
        )
    }.getOrElse { e -> TaskEnergyCostResult(false, 0, -1, "解析失败：${e.message}") }
}
