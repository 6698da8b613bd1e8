/*
 * Converts between timestamp strings, Calendar and display text with fixed patterns in the
 * device's default locale. Parse failures fall back to the current time or to the input string.
 */
package com.example.receipttracker.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    private val FULL = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    private val DATE = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val DISPLAY = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    private val DISPLAY_FULL = SimpleDateFormat("yyyy MMM dd hh:mm a", Locale.getDefault())

    fun nowFull(): String = FULL.format(Date())

    fun fullToCalendar(s: String): Calendar =
        Calendar.getInstance().apply {
            // Unparseable input yields the current time instead of throwing.
            time = try { FULL.parse(s) ?: Date() } catch (_: Exception) { Date() }
        }

    fun calendarToFull(c: Calendar): String = FULL.format(c.time)
    fun calendarToDate(c: Calendar): String = DATE.format(c.time)

    /**
     * Reformats a full timestamp for display, returning the input unchanged if it does not match
     * the full pattern.
     */
    fun displayShort(s: String): String = try {
        DISPLAY_FULL.format(FULL.parse(s) ?: Date())
    } catch (_: Exception) { s }
}
