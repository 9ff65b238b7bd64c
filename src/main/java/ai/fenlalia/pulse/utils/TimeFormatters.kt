/*
 * Turns server timestamps of several shapes into yyyy-MM-dd HH:mm text in the device's zone. Blank
 * input becomes a dash, and anything that fails to parse comes back unchanged.
 */
package ai.fenlalia.pulse.utils

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

object TimeFormatters {
    /**
     * Always null, so offset-free times are read in the system zone and the later zone shift
     * changes nothing.
     */
    private val DEFAULT_SERVER_ZONE: ZoneId? = null
    private val OUT_FMT: DateTimeFormatter =
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US)

    fun formatToLocalMinute(raw: String?): String {
        if (raw.isNullOrBlank()) return "-"
        return runCatching {
            when {
                'T' in raw -> parseIsoLike(raw)
                '/' in raw && ':' in raw -> {
                    // Two colons mean seconds are present, as in 12:30:45, while one colon, as in
                    // 12:30, picks the minute pattern.
                    val pattern = if (raw.count { it == ':' } >= 2) "yyyy/MM/dd HH:mm:ss" else "yyyy/MM/dd HH:mm"
                    LocalDateTime.parse(raw, DateTimeFormatter.ofPattern(pattern)).format(OUT_FMT)
                }
                '-' in raw && ':' in raw -> {
                    val pattern = if (raw.count { it == ':' } >= 2) "yyyy-MM-dd HH:mm:ss" else "yyyy-MM-dd HH:mm"
                    LocalDateTime.parse(raw, DateTimeFormatter.ofPattern(pattern)).format(OUT_FMT)
                }
                else -> raw
            }
        }.getOrDefault(raw)
    }
    private val OFFSET_SUFFIX_REGEX = Regex("""([+-]\d{2}:?\d{2})$""") // +02:00 / +0200

    private fun parseIsoLike(s: String): String = runCatching {
        // A trailing Z or numeric offset marks an absolute instant, which is shifted to the same
        // moment in the device zone.
        if (s.endsWith("Z") || OFFSET_SUFFIX_REGEX.containsMatchIn(s)) {
            OffsetDateTime.parse(s).atZoneSameInstant(ZoneId.systemDefault()).format(OUT_FMT)
        } else {
            val ldt = LocalDateTime.parse(s)
            val zoned = DEFAULT_SERVER_ZONE?.let { ldt.atZone(it) } ?: ldt.atZone(ZoneId.systemDefault())
            zoned.withZoneSameInstant(ZoneId.systemDefault()).format(OUT_FMT)
        }
    }.getOrElse {
        // Only parse errors get the retry; other exceptions propagate to formatToLocalMinute,
        // whose runCatching returns the raw text.
        if (it !is DateTimeParseException) throw it
        runCatching {
            val ldt = LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm"))
            val zoned = DEFAULT_SERVER_ZONE?.let { ldt.atZone(it) } ?: ldt.atZone(ZoneId.systemDefault())
            zoned.withZoneSameInstant(ZoneId.systemDefault()).format(OUT_FMT)
        }.getOrDefault(s)
    }
}
