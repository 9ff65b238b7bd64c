/*
 * Stand-in for the HTTPS front of the app's backend (hosts *.example) and of the broker's REST API
 * (api.alpaca.markets, paper-api.alpaca.markets, data.alpaca.markets). One in-process HttpsServer on
 * 127.0.0.1:443, reached through stubs/hosts; it routes by the Host header to StandInBackend or
 * StandInBroker.
 *
 * The TLS keystore (server key, and the JVM's trust store) was made once with:
 *   keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=stand-in" \
 *     -ext "SAN=dns:localhost,ip:127.0.0.1,dns:api-gateway.example,dns:api.example,dns:api.backend.example,dns:api.company.example,dns:api.payments.example,dns:hyper-api.example,dns:idaas.example,dns:idaas.app.example,dns:idaas.login-service.example,dns:idaas.payments.example,dns:legal.company.example,dns:appleid.apple.com,dns:www.paypal.com,dns:www.sandbox.paypal.com,dns:api.alpaca.markets,dns:paper-api.alpaca.markets,dns:data.alpaca.markets" \
 *     -storetype PKCS12 -keystore stubs/server/stand-in.p12 -storepass changeit -keypass changeit
 * The request key pair: openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out stubs/server/stand-in-private_key.pem,
 * its public half (openssl pkey -pubout) is src/main/assets/public_key.pem and pixelforce-public_key.pem.
 */
package ai.fenlalia.pulse.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyFactory
import java.security.KeyStore
import java.security.PrivateKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** One request as the stand-ins see it. */
class Call(val method: String, val host: String, val path: String, val query: Map<String, String>,
           val headers: Map<String, String>, val body: String) {
    fun header(name: String): String? = headers[name.lowercase()]
    fun bearer(): String? = header("Authorization")?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }
    fun json(): JsonObject = JsonParser.parseString(body).asJsonObject
}

/** A reply: HTTP status, a JSON body (any value Gson writes) and extra headers. */
class Reply(val status: Int, val body: Any?, val headers: Map<String, String> = emptyMap())

fun ok(body: Any?) = Reply(200, body)
fun fail(status: Int, message: String, code: Any? = null) = Reply(status, mapOf("code" to (code ?: status), "message" to message))

object StandInServer {
    val backend = StandInBackend()
    val broker = StandInBroker()
    private var server: HttpsServer? = null

    /** Hosts whose connections are closed unanswered, as on a network failure; a test sets and resets it. */
    @Volatile var unreachable: Set<String> = emptySet()
    /** How many milliseconds a call waits before it is handled, as on a slow network; a test sets and resets it. */
    @Volatile var delay: (Call) -> Long = { 0L }
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val store = File(System.getProperty("javax.net.ssl.trustStore") ?: "stubs/server/stand-in.p12")
    private val storePass = (System.getProperty("javax.net.ssl.trustStorePassword") ?: "changeit").toCharArray()

    /**
     * Starts the server once; later calls do nothing. A Robolectric sandbox with other settings loads
     * these classes again: its start stops the earlier copy's server (through a JVM-wide property) and
     * serves its own state instead.
     */
    @Synchronized
    fun start() {
        if (server != null) return
        (System.getProperties()[STOP] as? AutoCloseable)?.close()
        val ks = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, storePass) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, storePass) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 64).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in").apply { isDaemon = true } }
            createContext("/") { ex -> serve(ex) }
            start()
        }
        System.getProperties()[STOP] = AutoCloseable { server?.stop(0); server = null }
    }

    private const val STOP = "ai.fenlalia.pulse.stubs.stop"

    private fun serve(ex: HttpExchange) {
        if (ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':').lowercase() in unreachable) return ex.close()
        val reply = try {
            val call = Call(
                ex.requestMethod, ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':').lowercase(),
                ex.requestURI.path, parseQuery(ex.requestURI.rawQuery),
                ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() },
                ex.requestBody.readBytes().toString(Charsets.UTF_8)
            )
            Thread.sleep(delay(call))
            if (call.host.endsWith("alpaca.markets")) broker.handle(call) else backend.handle(call)
        } catch (e: Exception) {
            fail(400, "bad request: ${e.message}")
        }
        val bytes = when (val b = reply.body) { null -> ByteArray(0); is String -> b.toByteArray(); else -> gson.toJson(b).toByteArray() }
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { p -> URLDecoder.decode(p.substringBefore('='), "UTF-8") to URLDecoder.decode(p.substringAfter('=', ""), "UTF-8") }

    // ---- Request decryption, the reverse of utils/encrypt/* ----

    private val privateKey: PrivateKey by lazy {
        val pem = File(store.parentFile, "stand-in-private_key.pem").readText()
            .replace("-----BEGIN PRIVATE KEY-----", "").replace("-----END PRIVATE KEY-----", "").replace("\\s".toRegex(), "")
        KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)))
    }

    private fun rsa(transform: String, data: ByteArray, spec: OAEPParameterSpec? = null): ByteArray =
        Cipher.getInstance(transform).apply { init(Cipher.DECRYPT_MODE, privateKey, spec) }.doFinal(data)

    /** Login body (RsaPkcs1): bare Base64 of one RSA/ECB/PKCS1Padding block over JSON. */
    fun decryptLogin(body: String): JsonObject =
        JsonParser.parseString(String(rsa("RSA/ECB/PKCS1Padding", Base64.getDecoder().decode(body.trim())))).asJsonObject

    /**
     * Hybrid body: {"params": "<string>"} (task calls) or the envelope itself (balance call). The
     * envelope is {"key","iv","data"}: the AES key is wrapped with RSA PKCS#1 v1.5 (CryptoPayload) or,
     * when [oaep], with OAEP SHA-256 and MGF1 SHA-1 or SHA-256 (EncryptUtilsV2, by provider). A params
     * string that is not an envelope is the plain JSON the app sends when its encryption failed.
     */
    fun decryptHybrid(body: String, oaep: Boolean = false): JsonObject {
        val outer = JsonParser.parseString(body).asJsonObject
        val env = outer.get("params")?.let { JsonParser.parseString(it.asString).asJsonObject } ?: outer
        if (!env.has("key") || !env.has("iv") || !env.has("data")) return env
        val b64 = Base64.getDecoder()
        val wrapped = b64.decode(env.get("key").asString)
        val key = if (!oaep) rsa("RSA/ECB/PKCS1Padding", wrapped) else listOf(MGF1ParameterSpec.SHA1, MGF1ParameterSpec.SHA256)
            .firstNotNullOfOrNull { mgf ->
                runCatching { rsa("RSA/ECB/OAEPPadding", wrapped, OAEPParameterSpec("SHA-256", "MGF1", mgf, PSource.PSpecified.DEFAULT)) }.getOrNull()
            } ?: error("cannot unwrap key")
        val aes = Cipher.getInstance("AES/CBC/PKCS5Padding")
        aes.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(b64.decode(env.get("iv").asString)))
        return JsonParser.parseString(String(aes.doFinal(b64.decode(env.get("data").asString)), Charsets.UTF_8)).asJsonObject
    }
}
