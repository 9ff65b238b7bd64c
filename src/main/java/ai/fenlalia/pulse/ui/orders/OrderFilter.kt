/*
 * Describes an order query by status, limit and sort direction over a time window, which is stored
 * as two UTC instants and rendered as ISO-8601 strings. The factory methods build windows over
 * whole UTC calendar days, from midnight of the first day to 23:59:59 of the last.
 */
package ai.fenlalia.pulse.ui.orders

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

data class OrderFilter(
    val status: String = "all",
    val limit: Int = 200,
    val direction: String = "desc",      // 默认 desc
    val after: Instant,
    val until: Instant
) {
    /** 工具方法：转换为 ISO-8601  */
    fun isoAfter(): String   = DateTimeFormatter.ISO_INSTANT.format(after)
    fun isoUntil(): String   = DateTimeFormatter.ISO_INSTANT.format(until)

    companion object {
        private fun LocalDate.startOfDayUtc(): Instant =
            atStartOfDay(ZoneOffset.UTC).toInstant()               // 00:00:00
        private fun LocalDate.endOfDayUtc(): Instant =
            atTime(LocalTime.of(23, 59, 59)).toInstant(ZoneOffset.UTC) // 23:59:59

        /* ----------------------------------------------------------
         * 最近 N 天（按 UTC 自然日）
         * ---------------------------------------------------------- */
        fun lastNDays(days: Long): OrderFilter {
            // Counts back from today's UTC date, so lastNDays(7) covers the seven earlier days
            // plus today, eight dates in all.
            val today = LocalDate.now(ZoneOffset.UTC)
            return OrderFilter(
                after = today.minusDays(days).startOfDayUtc(),
                until = today.endOfDayUtc()
            )
        }

        fun last1Week(): OrderFilter = lastNDays(7)
        fun last1Month(): OrderFilter = lastNDays(30)
        fun last3Months(): OrderFilter = lastNDays(90)

        /* ----------------------------------------------------------
         * 指定日期区间：含首尾两天
         * ---------------------------------------------------------- */
        fun from(startDate: LocalDate, endDate: LocalDate): OrderFilter {
            // A range whose start and end are the same date is allowed. The span check counts days
            // inclusively, so one date is 1 day, a 91-date range is the largest accepted, and 92
            // dates fail with an exception.
            require(!endDate.isBefore(startDate)) { "结束时间不能早于开始时间" }
            require(Duration.between(startDate.atStartOfDay(),
                endDate.plusDays(1).atStartOfDay()).toDays() <= 91) { "时间范围最多 91 天" }

            return OrderFilter(
                after = startDate.startOfDayUtc(),
                until = endDate.endOfDayUtc()
            )
        }
    }
}
