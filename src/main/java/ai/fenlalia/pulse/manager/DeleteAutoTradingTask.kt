/*
 * Deletes an auto-trading task on Dispatchers.IO. It loads auth, builds a small JSON body with
 * taskId, the login token and taskType, encrypts and wraps it, and posts it to the base URL's
 * delete path. It returns null when no auth is available or the post gives no response. Otherwise
 * it parses the reply, and a parse failure becomes a failed result with code -1 instead of null.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.utils.encrypt.CryptoPayload
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 删除自动交易任务
 * @param context Android Context（用于加密请求体）
 * @param taskId 任务 ID
 * @param taskType 任务类型
 * @return [AutoTaskDeleteResult]，失败返回 null；正常会返回 success/code/message
 */
internal suspend fun deleteAutoTradingTaskIo(context: Context, taskId: String, taskType:String): AutoTaskDeleteResult? =
    withContext(Dispatchers.IO) {
    // -------- 读取 token 与 baseUrl --------
    val (token, baseUrl, loginBundle) =
        PulseTaskManager.loadAuthAndBaseUrl() ?: return@withContext null
    val tokenRecord = loginBundle.login
    // -------- 组装业务参数 JSON --------


    val payload = JSONObject().apply {
        put("taskId", taskId)
        put("token", tokenRecord.token)
        put("taskType", taskType)
    }.toString()

    // -------- 加密请求体 --------
    val encrypted = CryptoPayload.buildEncryptedString(context, payload)
    val requestBody = PulseTaskManager.wrapEncryptedPayload(encrypted, payload)

    val resp = PulseTaskManager.postEncryptedJson(
        url = "${baseUrl}/auto_trade_task/delete",
        token = token,
        encryptedOrPlainBody = requestBody
    ) ?: return@withContext null

    // Missing fields fall back to success false, code 0 and message "OK", so a reply of {} reads
    // as an unsuccessful call with code 0.
    runCatching {
        val root = JSONObject(resp)
        // 返回体：{ success, code, message }
        AutoTaskDeleteResult(
            success = root.optBoolean("success", false),
            code = root.optInt("code", 0),
            message = root.optString("message", "OK")
        )
    }.getOrElse { e ->
        // 解析失败时返回一个占位结果（保持非空）
        AutoTaskDeleteResult(
            success = false,
            code = -1,
            message = "解析失败：${e.message}"
        )
    }
}
