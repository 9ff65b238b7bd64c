/*
 * Encrypts a plaintext string for a server with hybrid encryption. A fresh random 16-byte AES key
 * and IV encrypt the UTF-8 text in CBC mode with PKCS5 padding, and the AES key itself is
 * encrypted with an RSA public key using OAEP with SHA-256. The public entry points differ only in
 * where the PEM key comes from (a default asset, a named asset, or a string passed in), and all of
 * them funnel into encryptHybridToServerFormat. Any exception from a missing asset, a malformed
 * key or a cipher failure is caught and turned into null.
 */
package ai.fenlalia.pulse.utils.encrypt

import android.content.Context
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
 * 版本2 混合加密工具：AES-128-CBC/PKCS5 + RSA/OAEP(SHA-256)
 * 返回格式：{"key":"<base64>","iv":"<base64>","data":"<base64>"}
 *
 *  RSA的话用RSA/ECB/OAEPWithSHA-256AndMGF1Padding 加密AES密钥
 *
 * 使用步骤：
 * 1) 准备公钥内容（PEM格式字符串或放到 assets/public_key.pem）
 * 2) 调用 buildEncryptedString(context, plainJson)
 */
internal object EncryptUtilsV2 {

    /**
     * Asset name used when the caller does not pass a file name.
     */
    private const val DEFAULT_PUBLIC_KEY_FILE = "public_key.pem"

    /**
     * 生成 data 密文串（混合+OAEP格式），使用默认 assets 内的 public_key.pem
     */
    fun buildEncryptedString(context: Context, plainJson: String): String? {
        return buildEncryptedStringWithKeyName(context, plainJson, DEFAULT_PUBLIC_KEY_FILE)
    }

    /**
     * 生成 data 密文串（混合+OAEP格式），使用自定义 assets 文件名
     */
    fun buildEncryptedStringWithKeyName(context: Context, plainJson: String, keyName: String): String? {
        // runCatching wraps both the asset read and the encryption, so a missing file and a bad
        // key both come back as null with nothing to tell them apart.
        return runCatching {
            // use closes the reader even when readText throws.
            val pem = context.assets.open(keyName).bufferedReader().use { it.readText() }
            encryptHybridToServerFormat(plainJson, pem)
        }.getOrNull()
    }

    /**
     * 生成 data 密文串（混合+OAEP格式），使用直接传入的 PEM 字符串
     */
    fun buildEncryptedStringWithPem(plainJson: String, pemText: String): String? {
        return runCatching {
            encryptHybridToServerFormat(plainJson, pemText)
        }.getOrNull()
    }

    // region internals

    private fun encryptHybridToServerFormat(plain: String, pemPublicKeyText: String): String {
        // 1) 生成随机 AES 密钥与 IV
        val aesKeyBytes = ByteArray(16).apply { SecureRandom().nextBytes(this) }   // AES-128
        // A new key and IV are drawn on every call, so encrypting the same text twice yields
        // different key, iv and data values.
        val ivBytes = ByteArray(16).apply { SecureRandom().nextBytes(this) }       // 16 bytes

        // 2) AES/CBC/PKCS5 加密，得到 data
        val secretKey = SecretKeySpec(aesKeyBytes, "AES")
        val iv = IvParameterSpec(ivBytes)
        val aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, iv)
        // Output length is the UTF-8 length rounded up to a multiple of 16, plus a whole block
        // when already aligned: a 20-byte text gives 32 bytes, and a 32-byte text gives 48.
        val dataCipher = aesCipher.doFinal(plain.toByteArray(StandardCharsets.UTF_8))

        // 3) RSA/OAEP-SHA256 加密 AES 密钥，得到 key
        val rsaPublicKey = parsePublicKeyFromPem(pemPublicKeyText)
        val rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        rsaCipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey)
        // Only the 16 raw AES key bytes go through RSA. OAEP with SHA-256 carries at most modulus
        // bytes minus 66, which is 190 bytes for a 2048-bit key, so the key fits. The result is as
        // long as the modulus, 256 bytes in that case.
        val encryptedKey = rsaCipher.doFinal(aesKeyBytes)

        // 4) 组装为 JSON：key/iv/data 全部 Base64
        val json = JSONObject().apply {
            // NO_WRAP keeps each Base64 value on one line with no embedded newlines.
            put("key", Base64.encodeToString(encryptedKey, Base64.NO_WRAP))
            put("iv", Base64.encodeToString(ivBytes, Base64.NO_WRAP))
            put("data", Base64.encodeToString(dataCipher, Base64.NO_WRAP))
        }
        return json.toString()
    }

    /**
     * Accepts PEM text with PUBLIC KEY header lines or bare Base64 of the same bytes, because the
     * headers are only removed when present and all whitespace is dropped.
     */
    private fun parsePublicKeyFromPem(pem: String): PublicKey {
        val clean = pem
            .replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace("\\s".toRegex(), "")
        val der = Base64.decode(clean, Base64.DEFAULT)
        // The decoded bytes must be X.509 SubjectPublicKeyInfo DER, and generatePublic throws for
        // any other encoding.
        val keySpec = X509EncodedKeySpec(der)
        val kf = KeyFactory.getInstance("RSA")
        return kf.generatePublic(keySpec)
    }

    // endregion
}
