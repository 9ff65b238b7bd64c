/*
 * Decompresses gzip bytes into a UTF-8 string, giving null for null, empty or unreadable input.
 */
package ai.fenlalia.pulse.utils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream

object GzipUtils {
    fun inflate(bytes: ByteArray?): String? {
        if (bytes == null || bytes.isEmpty()) return null
        // Any failure while reading, such as a bad header or a truncated stream, is swallowed and
        // falls through to the final null.
        runCatching {
            ByteArrayInputStream(bytes).use { bis ->
                GZIPInputStream(bis).use { gis ->
                    val buf = ByteArray(8 * 1024)
                    val out = ByteArrayOutputStream()
                    while (true) { val n = gis.read(buf); if (n == -1) break; out.write(buf, 0, n) }
                    return String(out.toByteArray(), Charsets.UTF_8)
                }
            }
        }
        return null
    }
}
