/*
 * Asks the server to extend an auto-trade task: the task id, login token, extension duration and
 * energy cost go into a JSON body that is encrypted, wrapped and posted to the renewal endpoint,
 * and the reply becomes an AutoTradeRenewalResult.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.utils.encrypt.CryptoPayload
import android.content.Context
import org.json.JSONObject

internal suspend fun renewalAutoTradeTaskIo(
    context: Context,
    taskId: String,
    extendDuration: Int,
    energyCost: Int
): AutoTradeRenewalResult? {
    // Missing auth data gives null, not a failed result object.
    val (tokenId, baseUrl, loginResult) = PulseTaskManager.loadAuthAndBaseUrl() ?: return null
    val loginData = loginResult.login

    val bodyJson = JSONObject().apply {
        put("taskId", taskId)
        put("token", loginData.token)
        put("extend_duration", extendDuration)
        put("energyCost", energyCost)
    }.toString()

    val encryptedData = CryptoPayload.buildEncryptedString(context, bodyJson)
    val jsonPayload = PulseTaskManager.wrapEncryptedPayload(encryptedData, bodyJson)

    val endpoint = "$baseUrl/auto_trade_task/renewal"

    // A null post result passes through as null, while a reply that is not valid JSON yields
    // success false, code -1 and the exception message.
    return PulseTaskManager.postEncryptedJson(endpoint, tokenId, jsonPayload)?.let { json ->
        runCatching {
            val jsonObj = JSONObject(json)
            // Absent fields default to success false, null taskId, code 0 and message OK.
            AutoTradeRenewalResult(
                success = jsonObj.optBoolean("success", false),
                taskId = jsonObj.optString("taskId", null),
                code = jsonObj.optInt("code", 0),
                message = jsonObj.optString("message", "OK")
            )
        }.getOrElse { ex ->
            AutoTradeRenewalResult(false, null, -1, "解析失败：${ex.message}")
        }
    }
}
