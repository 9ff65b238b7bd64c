/*
 * Sends a JSON body by HTTP POST and turns every outcome into an HttpResp instead of throwing.
 * Both public entry points delegate to one private routine. The suspend version runs it on the IO
 * dispatcher, and the blocking version runs it on a one-off single-thread executor with a bounded
 * wait. The routine writes the body as UTF-8, reads the reply body for both 2xx and other
 * statuses, and always disconnects at the end.
 */
package ai.fenlalia.pulse.utils.http

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object HttpUtils {

    /**
     * networkError is true only when an exception was caught; a non-2xx reply keeps it false and
     * sets error to "HTTP <code>" with the body kept.
     */
    data class HttpResp(
        val success: Boolean,
        val response: String?,
        val httpCode: Int? = null,
        val error: String? = null,
        val networkError: Boolean = false
    )

    /**
     * 异步/协程版本（推荐挂到后台线程执行）
     * - urlStr: http(s)://xxx
     * - jsonBody: 原始 JSON 字符串
     * - headers: 额外请求头
     */
    suspend fun doJsonPost(
        urlStr: String,
        jsonBody: String,
        headers: Map<String, String> = emptyMap(),
        connectTimeoutMs: Int = 10000,
        readTimeoutMs: Int = 15000
    ): HttpResp = withContext(Dispatchers.IO) {
        doJsonPostInternal(urlStr, jsonBody, headers, connectTimeoutMs, readTimeoutMs)
    }

    /**
     * 同步版本（自带一次性线程，返回结果前会阻塞）
     * - 适合在“已经是后台线程”的场景下用
     * - 仍会在内部再起一条线程（单次使用）
     */
    fun doJsonPostBlocking(
        urlStr: String,
        jsonBody: String,
        headers: Map<String, String> = emptyMap(),
        connectTimeoutMs: Int = 10000,
        readTimeoutMs: Int = 15000
    ): HttpResp {
        val exec = Executors.newSingleThreadExecutor()
        return try {
            val future = exec.submit<HttpResp> {
                doJsonPostInternal(urlStr, jsonBody, headers, connectTimeoutMs, readTimeoutMs)
            }
            // 给一个稍微大一点的阻塞等待，防止异常卡死
            future.get((connectTimeoutMs + readTimeoutMs + 5000).toLong(), TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            HttpResp(false, null, null, "${e.javaClass.simpleName}: ${e.message ?: ""}", true)
        } finally {
            // shutdownNow interrupts the worker if the wait gave up, so the thread is not left
            // running after the call returns.
            exec.shutdownNow()
        }
    }

    // 真正执行请求的内部实现（供上面两种调用复用）
    private fun doJsonPostInternal(
        urlStr: String,
        jsonBody: String,
        headers: Map<String, String>,
        connectTimeoutMs: Int,
        readTimeoutMs: Int
    ): HttpResp {
        var conn: HttpURLConnection? = null
        return try {
            val url = URL(urlStr)
            conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = connectTimeoutMs
                readTimeout = readTimeoutMs
                doOutput = true
                useCaches = false
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
            }

            // Caller headers are set after the defaults, so a header with the same name replaces
            // Content-Type or Accept.
            headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }

            conn.outputStream.use { os: OutputStream ->
                os.write(jsonBody.toByteArray(Charsets.UTF_8))
                os.flush()
            }
            // Reading responseCode sends the request and blocks until the status line arrives.
            val code = conn.responseCode
            // errorStream can be null, for example when there is no body, so it falls back to
            // inputStream; that may throw for an error status, which then lands in the catch.
            val stream = if (code in 200..299) conn.inputStream else (conn.errorStream ?: conn.inputStream)
            val body = BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { br ->
                br.readText()
            }

            if (code in 200..299) {
                HttpResp(true, body, code)
            } else {
                HttpResp(false, body, code, "HTTP $code")
            }
        } catch (e: Exception) {
            // safeCode keeps the status when the failure happened after the reply arrived, such as
            // while reading the body.
            HttpResp(false, null, safeCode(conn), "${e.javaClass.simpleName}: ${e.message ?: ""}", true)
        } finally {
            try { conn?.disconnect() } catch (_: Exception) {}
        }
    }

    /**
     * Returns null when there is no connection or when reading the code throws again.
     */
    private fun safeCode(conn: HttpURLConnection?): Int? = try {
        conn?.responseCode
    } catch (_: Exception) { null }
}
