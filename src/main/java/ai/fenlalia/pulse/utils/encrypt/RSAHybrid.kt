/*
 * Encrypts a plaintext string with a random 32-byte AES key and a 16-byte IV in CBC mode with
 * PKCS5 padding, then encrypts that AES key with an RSA public key using PKCS#1 v1.5 padding.
 * encryptForServer is the only non-private entry point and goes straight to encryptHybrid, which
 * returns JSON with Base64 fields ek, iv and ct; CryptoPayload renames these to key, iv and data.
 * Nothing is caught here, so callers see every exception from key parsing or the ciphers. A
 * private chunked pure-RSA routine shares the same key parser.
 */
package ai.fenlalia.pulse.utils.encrypt

import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * 混合加密：AES-256-CBC + RSA/PKCS#1
 * 返回 JSON 格式密文：{ "ek": "<base64>", "iv":"<base64>", "ct":"<base64>" }
 */
internal object RSAHybrid {

    private const val USE_HYBRID = true

    /**
     * The key argument may be PEM with headers or bare Base64, since toRsaPublicKey strips both
     * header lines and whitespace.
     */
    fun encryptForServer(jsonPlain: String, rsaPublicKeyBase64: String): String {
        return encryptHybrid(jsonPlain, rsaPublicKeyBase64)
    }

    private fun encryptHybrid(plain: String, rsaPublicKeyBase64: String): String {
        // 1) 随机 AES-256 Key + 16字节 IV
        val aesKey = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }

        val aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySpec = SecretKeySpec(aesKey, "AES")
        val ivSpec = IvParameterSpec(iv)
        aesCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
        // ct is the UTF-8 length rounded up to the next multiple of 16, with a full extra block
        // when already aligned: 16 bytes in gives 32 out.
        val ct = aesCipher.doFinal(plain.toByteArray(StandardCharsets.UTF_8))

        // 2) RSA/PKCS#1 包裹 AES Key
        val rsaKey = toRsaPublicKey(rsaPublicKeyBase64)
        val rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")

        rsaCipher.init(Cipher.ENCRYPT_MODE, rsaKey)
        // PKCS#1 v1.5 carries at most modulus bytes minus 11, which is 245 for a 2048-bit key, so
        // the 32-byte AES key fits in one block. ek is as long as the modulus in bytes.
        val ek = rsaCipher.doFinal(aesKey)

        val payload = JSONObject().apply {
            put("ek", Base64.encodeToString(ek, Base64.NO_WRAP))
            put("iv", Base64.encodeToString(iv, Base64.NO_WRAP))
            put("ct", Base64.encodeToString(ct, Base64.NO_WRAP))
        }
        return payload.toString()
    }

    /**
     * （备用）路由2：纯 RSA 分块，返回 Base64(整段密文)
     */
    private fun encryptPureRSAChunked(plain: String, rsaPublicKeyBase64: String): String {
        val rsaKey = toRsaPublicKey(rsaPublicKeyBase64)
        // 使用 PKCS#1 填充，单块上限为 (密钥位数/8 - 11)
        val rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        rsaCipher.init(Cipher.ENCRYPT_MODE, rsaKey)
        val blockSize = rsaKey.encoded.size
        val data = plain.toByteArray(StandardCharsets.UTF_8)
        val out = ArrayList<Byte>()
        var i = 0
        while (i < data.size) {
            // Each chunk holds at most 2048/8 - 11 = 245 plaintext bytes, so a 600-byte input is
            // encrypted as 245, 245 and 110 bytes.
            val end = minOf(i + (2048 / 8 - 11), data.size)
            val encryptedChunk = rsaCipher.doFinal(data.copyOfRange(i, end))
            encryptedChunk.forEach { out.add(it) }
            i = end
        }
        // The cipher blocks are joined back to back with no separator before Base64 encoding.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    // 支持两种输入：PEM（含头尾）或者不含头尾的裸 Base64
    private fun toRsaPublicKey(base64: String): PublicKey {
        val clean = base64
            .replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace("\\s".toRegex(), "") // 去空白
        val der = Base64.decode(clean, Base64.DEFAULT)
        val spec = X509EncodedKeySpec(der)
        val kf = KeyFactory.getInstance("RSA")
        return kf.generatePublic(spec)
    }
}
