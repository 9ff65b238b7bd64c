/*
 * Encrypts a short UTF-8 string as a single RSA block with PKCS#1 v1.5 padding and returns Base64
 * without line breaks. encryptToBase64 parses the key through parsePublicKey, which strips PEM
 * header lines and whitespace, then checks the plaintext against the key's capacity before
 * encrypting. Nothing is caught, so parse, length and cipher errors all reach the caller.
 */
package ai.fenlalia.pulse.utils.encrypt

import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.PublicKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * 单块 RSA/PKCS#1 加密并返回 Base64。
 * 若明文长度超出单块限制，将抛出 IllegalArgumentException。
 */
internal object RsaPkcs1 {

    /**
     * @param plain 明文（UTF-8）
     * @param pemOrBase64PublicKey PEM（含头尾）或裸 Base64 公钥
     * @return Base64 字符串（NO_WRAP）
     */
    fun encryptToBase64(plain: String, pemOrBase64PublicKey: String): String {
        val pub = parsePublicKey(pemOrBase64PublicKey)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, pub)

        val bytes = plain.toByteArray(StandardCharsets.UTF_8)
        // The modulus bit length is rounded up to whole bytes: 2048 or 2047 bits both give 256
        // bytes, so maxPlainSize is 245.
        val keyByteSize = ((pub as RSAPublicKey).modulus.bitLength() + 7) / 8
        val maxPlainSize = keyByteSize - 11 // PKCS#1 填充开销

        // Length is counted in UTF-8 bytes, not characters. For example, 100 Chinese characters at
        // 3 bytes each make 300 bytes, which exceeds the 245-byte limit of a 2048-bit key.
        if (bytes.size > maxPlainSize) {
            throw IllegalArgumentException(
                "Plaintext too long for single-block RSA PKCS#1 " +
                "(len=${bytes.size}, max=$maxPlainSize). 请保持与 iOS 一样的体量，或改用服务器支持的混合加密(key/data/iv)。"
            )
        }
        // PKCS#1 v1.5 padding is random, so the same input gives a different ciphertext on each
        // call.
        return Base64.encodeToString(cipher.doFinal(bytes), Base64.NO_WRAP)
    }

    private fun parsePublicKey(pemOrBase64: String): PublicKey {
        val clean = pemOrBase64
            .replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace("\\s".toRegex(), "")
        val der = Base64.decode(clean, Base64.DEFAULT)
        val spec = X509EncodedKeySpec(der)
        return KeyFactory.getInstance("RSA").generatePublic(spec)
    }
}
