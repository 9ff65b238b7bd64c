/*
 * Sends an edited auto-trade task to the server. Before building the body it writes the current
 * session account's credentials and the logged-in user's id, account and token into the caller's
 * AutoTradeTaskParam, so the passed object is changed as a side effect. The filled fields are
 * serialized to JSON, encrypted, wrapped and posted to the update endpoint, and the reply is
 * parsed into an AutoTaskUpdateResult.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.utils.encrypt.CryptoPayload
import android.content.Context
import org.json.JSONObject

internal suspend fun updateAutoTradingTaskIo(
    param: AutoTradeTaskParam, context: Context
): AutoTaskUpdateResult? {
    val (tokenId, baseUrl, loginResult) = PulseTaskManager.loadAuthAndBaseUrl() ?: return null
    val loginData = loginResult.login

    // 填入当前账户和用户信息
    GlobalSessionManager.getCurrentAccount()?.let {
        // Account fields are copied only when a session account exists; otherwise the values the
        // param already held are sent.
        param.tradeAccountNumber = it.accountNumber
        param.accessKey = it.accessKey
        param.accessSecret = it.accessSecret
        param.platform = it.platform
        param.accountType = it.accountType
    }
    // User fields are always overwritten and become null when the login has no user.
    param.userId = loginData.user?.userId
    param.userAccount = loginData.user?.account
    param.token = loginData.token

    // 构造 JSON
    val jsonBody = JSONObject().apply {
        put("taskId", param.taskId)
        put("energyCost", param.energyCost)
        put("token", param.token)
        put("userId", param.userId)
        put("taskType", param.taskType)
        put("userAccount", param.userAccount)
        put("tradeAccountNumber", param.tradeAccountNumber)
        put("accessKey", param.accessKey)
        put("accessSecret", param.accessSecret)
        put("platform", param.platform)
        put("accountType", param.accountType)
        put("duration", param.duration)
        put("symbol", param.symbol)
        put("strategy", param.strategy)
        // The params value is sent as a nested JSON object, not as a string.
        put("params", JSONObject(param.params))
    }.toString()

    val encryptedData = CryptoPayload.buildEncryptedString(context, jsonBody)
    val jsonPayload = PulseTaskManager.wrapEncryptedPayload(encryptedData, jsonBody)
    val endpoint = "$baseUrl/auto_trade_task/update"

    // A null post result returns null, and an unparseable reply becomes success false with code -1
    // and the exception message.
    return PulseTaskManager.postEncryptedJson(endpoint, tokenId, jsonPayload)?.let { json ->
        runCatching {
            val obj = JSONObject(json)
            AutoTaskUpdateResult(
                success = obj.optBoolean("success", false),
                taskId = obj.optString("taskId", null),
                code = obj.optInt("code", 0),
                message = obj.optString("message", "OK")
            )
        }.getOrElse { ex ->
            AutoTaskUpdateResult(false, null, -1, "解析失败：${ex.message}")
        }
    }
}
