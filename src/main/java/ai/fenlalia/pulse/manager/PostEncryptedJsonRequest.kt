/*
 * Posts a body with a Bearer Authorization header, blocking on OkHttp's execute inside
 * Dispatchers.IO. It returns the text only for a 2xx status with a non-blank body.
 */
package ai.fenlalia.pulse.manager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 以 Bearer token 提交 JSON 请求体；非 2xx 或响应体为空时返回 null
 */
internal suspend fun PulseTaskManager.postEncryptedJsonIo(
    url: String,
    encryptedOrPlainBody: String,
    token: String
): String? = withContext(Dispatchers.IO) {
    val req = Request.Builder()
        .url(url)
        .post(encryptedOrPlainBody.toRequestBody(JSON_MEDIA.toMediaType()))
        .addHeader("Authorization", "Bearer $token")
        .addHeader("Accept", "application/json")
        .build()

    // use closes the response on every path, but exceptions thrown by execute are not caught here
    // and reach the caller.
    http.newCall(req).execute().use { resp ->
        val text = resp.body?.string().orEmpty()
        if (!resp.isSuccessful) null else text.takeIf { it.isNotBlank() }
    }
}
