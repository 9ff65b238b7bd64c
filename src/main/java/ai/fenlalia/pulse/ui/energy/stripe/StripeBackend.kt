/*
 * Posts a CreateIntentRequest as JSON to a caller-given host and path and parses the reply into a
 * CreateIntentResponse wrapped in a Result. Every call shares one lazily built OkHttpClient and
 * one Gson instance. Thrown exceptions from the network or parsing are caught by runCatching and
 * logged, while a non-2xx status leaves the function early with its own failure.
 */
package ai.fenlalia.pulse.ui.energy.stripe

import android.util.Log
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

object StripeBackend {
    /**
     * Built on first use and then reused, with a 15 s connect timeout and a 30 s read timeout.
     */
    private val client: OkHttpClient by lazy {
        // BASIC logs request and response lines, not bodies.
        val log = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
        OkHttpClient.Builder()
            .addInterceptor(log)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    private val JSON = "application/json; charset=utf-8".toMediaType()
    private val gson = Gson()

    /** Blocking call — call from a background thread. */
    fun createPaymentIntent(apiHost: String, path: String, req: CreateIntentRequest): Result<CreateIntentResponse> {
        return runCatching {
            // The path is appended as-is, so it needs its own leading slash.
            val url = "https://$apiHost$path"
            val body = gson.toJson(req).toRequestBody(JSON)
            val request = Request.Builder().url(url).post(body).build()
            // The use block closes the response even when it returns early or throws.
            client.newCall(request).execute().use { resp ->
                // Unsuccessful HTTP status is returned as a failure without being logged
                if (!resp.isSuccessful) return Result.failure(IllegalStateException("HTTP ${resp.code}"))
                val txt = resp.body?.string()
                gson.fromJson(txt ?: "", CreateIntentResponse::class.java)
            }
        }.onFailure { Log.e("StripeBackend", "createPaymentIntent failed", it) }
    }
}
