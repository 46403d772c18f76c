/*
 * Converts server timestamps to epoch milliseconds, to days and to display text.
 * getMillisFromServerTimestamp is the one parser; the other readers call it and replace its
 * ParseException with a fallback, either 0 or the raw text.
 */
package com.server.auditor.ssh.client.utils

import java.text.DateFormat
import java.text.ParseException
import java.time.Instant
import java.time.format.DateTimeParseException
import java.util.Date
import java.util.concurrent.TimeUnit

/** The server's timestamps are ISO-8601 instants (e.g. 2024-05-01T10:00:00Z). */
object DateUtils {

    @JvmStatic
    @Throws(ParseException::class)
    fun getMillisFromServerTimestamp(timestamp: String): Long = try {
        Instant.parse(timestamp).toEpochMilli()
    } catch (e: DateTimeParseException) {
        // errorIndex is where parsing stopped; it becomes the ParseException offset for Java
        // callers that catch that checked type.
        throw ParseException(timestamp, e.errorIndex)
    }

    /** 0 (long past) when the timestamp can't be read. */
    @JvmStatic
    fun parseTimestampMillis(timestamp: String): Long = try {
        getMillisFromServerTimestamp(timestamp)
    } catch (e: ParseException) {
        0L
    }

    /**
     * Truncates rather than rounds: 129,600,000 ms (36 hours) gives 1.
     */
    @JvmStatic
    fun millisToDays(millis: Long): Long = TimeUnit.MILLISECONDS.toDays(millis)

    /** The last sync's time in the device's date and time format; the text as given when unreadable. */
    @JvmStatic
    fun formatSyncTime(timestamp: String): String = try {
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(getMillisFromServerTimestamp(timestamp)))
    } catch (e: ParseException) {
        timestamp
    }
}
