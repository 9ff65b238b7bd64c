/*
 * Queries auto-trade tasks for the logged-in user: status, account name, trade account and start
 * go into a JSON body that is encrypted, wrapped and posted to the queryV2 endpoint, and the reply
 * is parsed into a TaskQueryResult.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.ui.autotrading.TaskQueryResult
import ai.fenlalia.pulse.utils.encrypt.CryptoPayload
import android.content.Context
import org.json.JSONObject

internal suspend fun queryTasksIo(
    context: Context,
    status: String,
    start: Int
): TaskQueryResult? {
    // If auth data or the base URL cannot be loaded, the query returns null before any request is
    // built.
    val (tokenId, baseUrl, loginResult) = PulseTaskManager.loadAuthAndBaseUrl() ?: return null

    val accountName = with(PulseTaskManager) { loginResult.login.user?.account.orElseEmpty() }
    // With no current session account, the literal ANONYMOUS is sent as the trade account.
    val tradeAccount = GlobalSessionManager.getCurrentAccount()?.accountNumber ?: "ANONYMOUS"

    val bodyJson = JSONObject().apply {
        put("status", status)
        put("accountName", accountName)
        put("tradeAccount", tradeAccount)
        put("start", start)
    }.toString()

    val encryptedData = CryptoPayload.buildEncryptedString(context, bodyJson)
    val jsonPayload = PulseTaskManager.wrapEncryptedPayload(encryptedData, bodyJson)

    val endpoint = "$baseUrl/auto_trade_task/queryV2"
    // A null reply from the post returns null.
    val resultJson = PulseTaskManager.postEncryptedJson(endpoint, tokenId, jsonPayload) ?: return null

    // A parse exception also gives null, so callers see the same result for a bad reply as for a
    // failed request.
    return runCatching {
        TaskQueryResult.fromJson(resultJson)
    }.getOrNull()
}
