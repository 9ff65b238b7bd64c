/*
 * Queries HyperOpt task progress on Dispatchers.IO. It encrypts and wraps a body holding only the
 * taskId, posts it to the fixed hyper progress URL with an empty token, and maps the JSON reply
 * into a HyperTaskProgressQueryResult. Null means the post returned nothing, and a parse failure
 * yields success false with code 404.
 */
package ai.fenlalia.pulse.manager

import ai.fenlalia.pulse.manager.PulseTaskManager.toKotlinMap
import ai.fenlalia.pulse.utils.encrypt.CryptoPayload
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun queryHyperOptTaskProgressIo(
    context: Context,
    taskId: String
): HyperTaskProgressQueryResult? = withContext(Dispatchers.IO) {
    // -------- 组装业务参数 JSON --------
    val payload = JSONObject().apply {
        put("taskId", taskId)
    }.toString()

    // -------- 加密请求体 --------
    val encrypted = CryptoPayload.buildEncryptedString(context, payload)
    val requestBody = PulseTaskManager.wrapEncryptedPayload(encrypted, payload)

    // 该接口不携带 token
    val resp = PulseTaskManager.postEncryptedJson(
        url = "https://hyper-api.example/" + "pulse/hyper/progress",
        token = "",
        encryptedOrPlainBody = requestBody
    ) ?: return@withContext null

    runCatching {
        val root = JSONObject(resp)
        // optJSONObject returns null when result_params is absent or not an object, so
        // result_params stays null in that case, and result_log likewise stays null when missing.
        HyperTaskProgressQueryResult(
            success = root.optBoolean("success", false),
            result_log = root.optString("result_log", null),
            result_params = root.optJSONObject("result_params")?.toKotlinMap(),
            code = root.optInt("code", 0),
            message = root.optString("message", "OK")
        )
    }.getOrElse { e ->
        HyperTaskProgressQueryResult(
            success = false,
            result_log = null,
            result_params = null,
            code = 404,
            message = "解析失败：${e.message}"
        )
    }
}
