/*
 * Creates an auto-trading task on Dispatchers.IO. It loads auth and the base URL, fills the shared
 * AutoTradeTaskParam in place with account and login fields, and serialises that param to JSON. It
 * then encrypts and wraps the JSON and posts it. A HYPEROPT task goes to a fixed hyper endpoint,
 * and every other task type goes to the base URL's create path. A missing login or a null response
 * yields null, while an unparsable reply still yields a failed AutoTaskCreateResult.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.utils.encrypt.CryptoPayload
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 创建自动交易任务
 * @param param 入参总线
 * @param context Android Context（用于加密请求体）
 * @return [AutoTaskCreateResult]，失败返回 null；正常会返回 success/taskId 等
 */
internal suspend fun createAutoTradingTaskIo(
    param: AutoTradeTaskParam,
    context: Context
): AutoTaskCreateResult? = withContext(Dispatchers.IO) {
    // -------- 读取 token 与 baseUrl --------
    val (token, baseUrl, loginBundle) =
        PulseTaskManager.loadAuthAndBaseUrl() ?: return@withContext null
    val tokenRecord = loginBundle.login
    val currentAccount = GlobalSessionManager.getCurrentAccount()
    // anonymous is nullable here. false copies the current account, and if that account is null
    // every copied field becomes null. true fixes a paper Alpaca identity and leaves accessKey and
    // accessSecret as they were. null changes no account field.
    when (param.anonymous) {
        false -> {
            param.platform = currentAccount?.platform
            param.tradeAccountNumber = currentAccount?.accountNumber
            param.accessKey = currentAccount?.accessKey
            param.accessSecret = currentAccount?.accessSecret
            param.accountType = currentAccount?.accountType
        }

        true -> {
            param.platform = "Alpaca"
            param.tradeAccountNumber = "ANONYMOUS"
            param.accountType = "PAPER"
        }

        else -> {

        }
    }
    param.userId = tokenRecord.user?.userId
    param.userAccount = tokenRecord.user?.account
    param.token = tokenRecord.token

    // -------- 组装业务参数 JSON --------
    val payload = JSONObject().apply {
        // Android's JSONObject.put removes the key when the value is null, so unset fields such as
        // a missing accessKey are left out of the body rather than sent as null.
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
        put("anonymous", param.anonymous)
        // Optional 字段（仅在非空时写入）
        param.workers?.let { put("workers", it) }
        param.hyper_loss?.let { put("hyper_loss", it) }
        param.epochs?.let { put("epochs", it) }
        param.minTrades?.let { put("minTrades", it) }
        put("params", JSONObject(param.params))
    }.toString()

    // -------- 加密请求体 --------
    val encrypted = CryptoPayload.buildEncryptedString(context, payload)
    val requestBody = PulseTaskManager.wrapEncryptedPayload(encrypted, payload)

    // The comparison is exact and case-sensitive, so only "HYPEROPT" reaches the hyper endpoint,
    // and that URL does not use baseUrl.
    val resp: String? = if (param.taskType == "HYPEROPT") {
        PulseTaskManager.postEncryptedJson(
            url = "https://hyper-api.example/pulse/hyper/start",
            token = token,
            encryptedOrPlainBody = requestBody
        )
    } else {
        PulseTaskManager.postEncryptedJson(
            url = "${baseUrl}/auto_trade_task/create",
            token = token,
            encryptedOrPlainBody = requestBody
        )
    }

    if (resp == null) {
        return@withContext null
    }
    runCatching {
        val root = JSONObject(resp)
        // 返回体：{ success, taskId, code, message }
        val success = root.optBoolean("success", false)
        // The null fallback keeps taskId null when the key is missing, instead of turning it into
        // an empty string.
        val taskId = root.optString("taskId", null)
        val code = root.optInt("code", 0)
        val message = root.optString("message", "OK")
        AutoTaskCreateResult(success, taskId, code, message)
    }.getOrElse { e ->
        // 解析失败也返回一个占位结果（不返回 null）
        AutoTaskCreateResult(false, null, -1, "解析失败：${e.message}")
    }
}
