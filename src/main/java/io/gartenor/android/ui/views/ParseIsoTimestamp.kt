/*
 * Reads the ISO-8601 timestamps that the API sends (createdAt and updatedAt) as epoch
 * milliseconds, so that executions can be ordered by time whatever zone offset or fraction each
 * one carries. SimpleDateFormat reads the date and time; the fraction and offset are added by
 * hand, which keeps this working below API 26 where java.time is missing.
 */
package io.gartenor.android.ui.views

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

private val isoTimestampPattern =
    Regex("""(\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2})(?:\.(\d+))?(Z|[+-]\d{2}:?\d{2})?""")

/**
 * Gives null for a null or unreadable value, so such an execution compares as the oldest. For
 * example "2024-05-01T12:00:00.5+02:00" and "2024-05-01T10:00:00.500Z" give the same value. Digits
 * past the millisecond are dropped, and a value without an offset is read as UTC.
 */
fun parseIsoTimestamp(value: String?): Long? {
    val match = isoTimestampPattern.matchEntire(value?.trim() ?: return null) ?: return null
    val (dateTime, fraction, offset) = match.destructured
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
        isLenient = false
    }
    val seconds = try {
        format.parse(dateTime)?.time
    } catch (_: ParseException) {
        null
    } ?: return null
    // "5" is 500 ms and "123456" is 123 ms.
    val millis = fraction.padEnd(3, '0').take(3).toLong()
    // "+02:00" is two hours ahead of UTC, so two hours are taken off to reach UTC.
    val offsetMillis = if (offset.isEmpty() || offset == "Z") 0L else {
        val digits = offset.substring(1).replace(":", "")
        val minutes = digits.take(2).toLong() * 60 + digits.drop(2).toLong()
        (if (offset.startsWith("-")) -minutes else minutes) * 60_000L
    }
    return seconds + millis - offsetMillis
}
