package ai.fenlalia.pulse.utils.encrypt

import android.content.Context
import org.json.JSONObject

/**
 * Centralized helper to build JSON-format encrypted string payloads.
 * Hybrid RSA+AES via [RSAHybrid], re-mapped to the format {"key":...,"iv":...,"data":...}.
 */
object CryptoPayload {

    /**
     * Build JSON-format payload {"key":...,"iv":...,"data":...} using a PEM public key asset.
     * Returns null on failure.
     */
    fun buildEncryptedStringWithKeyName(context: Context, plainJson: String, keyName: String = "public_key.pem"): String? {
        // Any asset read failure, such as a missing file, makes the call return null rather than
        // throw.
        val pem = runCatching { context.assets.open(keyName).bufferedReader().use { it.readText() } }
            .getOrElse { return null }

        val encryptedJsonString = runCatching { RSAHybrid.encryptForServer(plainJson, pem) }
            .getOrElse { return null }
        // Extract ek/iv/ct (accept fallback ct <- data if present)
        return runCatching {
            // Renames RSAHybrid's ek/iv/ct fields to key/iv/data and copies their Base64 values
            // unchanged.
            val obj = JSONObject(encryptedJsonString)
            val ek = obj.optString("ek")
            val iv = obj.optString("iv")
            // "ct" is preferred; "data" is read only when "ct" is absent.
            val ct = obj.optString("ct", obj.optString("data"))
            JSONObject().apply {
                put("key", ek)
                put("iv", iv)
                put("data", ct)
            }.toString()
        }.getOrNull()
    }

    /**
     * Uses the default "public_key.pem" asset and RSAHybrid's AES-256 with RSA PKCS#1 scheme, not
     * EncryptUtilsV2.
     */
    fun buildEncryptedString(context: Context, plainJson: String): String? {
        return buildEncryptedStringWithKeyName(context, plainJson)
    }
}
