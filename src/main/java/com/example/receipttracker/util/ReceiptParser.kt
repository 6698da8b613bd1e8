/*
 * Extracts a vendor name, a total amount and a date-time from a list of text lines, such as the
 * lines of a receipt. parse trims the lines and drops blank ones, then runs three independent
 * pickers on the same list. The vendor comes from the first qualifying line among the top six. The
 * amount comes from scoring every money-like value. The date-time comes from the first line whose
 * date falls in a recent window. All three share the regexes and keyword lists below, and the note
 * field is always null.
 */
package com.example.receipttracker.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

object ReceiptParser {
    data class Result(
        val vendor: String?,
        val amount: Double?,
        val dateTimeMillis: Long?,
        val note: String?
    )

    // --- regexes ---
    private val MONEY_REGEX =
        Regex("(?<!\\d)(\\d{1,3}(?:,\\d{3})*\\.\\d{2}|\\d+\\.\\d{2})(?!\\d)")
    /**
     * Three digits, a separator, three digits, a separator and four digits. Matching lines are
     * skipped both as vendor and (unless they name a total) as amount lines.
     */
    private val PHONE_REGEX =
        Regex("\\b\\d{3}[.\\-\\s)]\\s?\\d{3}[.\\-\\s]\\d{4}\\b")
    /**
     * Only finds candidate text; whether it is a real date is decided by tryParseDate.
     */
    private val DATE_REGEX =
        Regex("\\b(\\d{1,4})[/.\\-](\\d{1,2})[/.\\-](\\d{1,4})\\b")
    private val TIME_REGEX =
        Regex("\\b(\\d{1,2}):(\\d{2})(?::(\\d{2}))?\\s?(AM|PM|am|pm)?\\b")
    /**
     * One or two digits followed by an optional space and "%", used to spot tax-rate lines.
     */
    private val PERCENT_REGEX =
        Regex("\\d{1,2}\\s?%")

    /**
     * Matched as plain substrings, so "total" is also found inside "subtotal". These keywords
     * exempt phone-like lines and drive the neighbour boost.
     */
    private val TOTAL_KEYWORDS = listOf(
        "balance due", "amount due", "grand total", "total due",
        "total", "amoun", "balance"
    )

    /**
     * Substring matches; each keyword found on a line subtracts 50 from every value on it.
     */
    private val NEGATIVE_KEYWORDS = listOf(
        "tax", "subtotal", "sub total", "tip", "gratuity", "change",
        "tendered", "cash", "discount", "savings", "loyalty", "auth", "ref", "trans", "approval"
    )

    /**
     * Any substring hit disqualifies a line as the vendor.
     */
    private val VENDOR_SKIP_KEYWORDS = listOf(
        "check", "chk", "welcome", "cashier", "server", "table", "guests",
        "order type", "drive thru", "drive-thru", "dine in", "take out", "to go",
        "register", "lane", "auto", "class", "tid", "auth", "drawer", "reg:", "xxx"
    )

    // date formats
    private val DATE_FORMATS = listOf(
        "yyyy-MM-dd", "yyyy/MM/dd", "yyyy.MM.dd",
        "dd-MM-yyyy", "dd/MM/yyyy", "dd.MM.yyyy",
        "MM-dd-yyyy", "MM/dd/yyyy", "MM.dd.yyyy",
        "dd-MM-yy", "dd/MM/yy",
        "MM-dd-yy", "MM/dd/yy"
    )

    // time formats; the 12-hour ones (marker with or without a space) go first, since parse reads
    // only a prefix and "HH:mm" would take "2:30 PM" or "2:30PM" as 02:30
    private val TIME_FORMATS = listOf(
        "h:mm:ss a", "h:mm a", "h:mm:ssa", "h:mma", "HH:mm:ss", "HH:mm"
    )

    /**
     * Blank lines are removed first, so the neighbour windows and the lower-half check in
     * pickAmount count only non-empty lines.
     */
    fun parse(rawLines: List<String>): Result {
        val lines = rawLines.map { it.trim() }.filter { it.isNotEmpty() }
        val vendor = pickVendor(lines)
        val amount = pickAmount(lines)
        val dtMillis = pickDateTime(lines)
        return Result(vendor, amount, dtMillis, null)
    }

    // --- amount ---
    private fun pickAmount(lines: List<String>): Double? {
        // The highest score wins, and a tie goes to the larger value.
        data class Candidate(val value: Double, val score: Int)

        val candidates = mutableListOf<Candidate>()

        lines.forEachIndexed { idx, line ->
            val lower = line.lowercase()

            if (PHONE_REGEX.containsMatchIn(line) && TOTAL_KEYWORDS.none { lower.contains(it) }) return@forEachIndexed

            /**
             * Commas are stripped before conversion, e.g. "1,234.56" becomes 1234.56. Values
             * outside (0, 99999] are dropped.
             */
            val vals = MONEY_REGEX.findAll(line)
                .mapNotNull { it.value.replace(",", "").toDoubleOrNull() }
                .filter { it > 0.0 && it <= 99999.0 }
                .toList()

            /**
             * A run of eight or more digits suggests a card or transaction number and costs 60
             * below.
             */
            val seemsTxn = Regex("\\b\\d{8,}\\b").containsMatchIn(line)

            // largest value equals the sum of two others on the line -> it is the total
            if (vals.size >= 3) {
                // Example: 12.50, 10.00 and 2.50 sort to [12.50, 10.00, 2.50]. Since 10.00 + 2.50
                // is within 0.05 of 12.50, 12.50 is added with score 95 and the rest of the line
                // is skipped.
                val s = vals.sortedDescending()
                val potTotal = s[0]
                val n = s.size
                for (i in 1 until n) for (j in i + 1 until n) {
                    if (abs((s[i] + s[j]) - potTotal) < 0.05) {
                        candidates += Candidate(potTotal, 95)
                        return@forEachIndexed
                    }
                }
            }

            // tax line with a percent and two amounts: base + tax -> total
            if ("tax" in lower && PERCENT_REGEX.containsMatchIn(line) && vals.size == 2) {
                val s = vals.sortedDescending()
                // Example: "Tax 8% 50.00 4.00" gives s = [50.00, 4.00] and a rate of 0.08, which
                // is in range. The candidate is 54.00 with score 90, and the per-value scoring is
                // skipped.
                val rate = s[1] / s[0]
                if (rate in 0.02..0.30) {
                    candidates += Candidate(s[0] + s[1], 90)
                    return@forEachIndexed
                }
            }

            vals.forEach { v ->
                var score = 0
                // The first matching branch wins. Because \btotal\b needs word boundaries,
                // "subtotal" does not match it, although it does hit the "subtotal" penalty.
                when {
                    "balance due" in lower || "amount due" in lower -> score = 100
                    "grand total" in lower || "total due" in lower -> score = 90
                    Regex("\\btotal\\b").containsMatchIn(lower) -> score = 70
                    Regex("\\bamoun").containsMatchIn(lower) -> score = 40
                }

                // Each matching keyword costs 50 and the penalties add up, so a line can go well
                // below zero.
                NEGATIVE_KEYWORDS.forEach { neg -> if (neg in lower) score -= 50 }
                if (PERCENT_REGEX.containsMatchIn(line)) score -= 80
                if (seemsTxn) score -= 60

                // weak score: boost for total keywords on nearby lines
                if (score < 70) {
                    // Looks up to two lines on each side. Each total keyword found adds 15 at
                    // distance 1 and 10 at distance 2. Example: a neighbour "total due" one line
                    // away contains both "total due" and "total", so it adds 30.
                    val start = (idx - 2).coerceAtLeast(0)
                    val end = (idx + 2).coerceAtMost(lines.lastIndex)
                    for (k in start..end) {
                        if (k == idx) continue
                        val nb = lines[k].lowercase()
                        TOTAL_KEYWORDS.forEach { kw ->
                            if (kw in nb) score += (20 - abs(k - idx) * 5)
                        }
                    }
                }

                // With 10 lines, only indexes 6 to 9 get the +5.
                if (idx > lines.size / 2) score += 5

                candidates += Candidate(v, score)
            }
        }

        if (candidates.isEmpty()) return null

        return candidates.maxWithOrNull(compareBy({ it.score }, { it.value }))?.value
    }

    // --- vendor ---
    private fun pickVendor(lines: List<String>): String? {
        // The first of the top six lines that survives every filter becomes the vendor. Later
        // lines are not considered.
        val top = lines.take(6)
        val candidates = mutableListOf<String>()

        for (line in top) {
            val lower = line.lowercase()
            if (line.length < 3) continue
            if (line.none { it.isLetter() }) continue
            if (PHONE_REGEX.containsMatchIn(line) || DATE_REGEX.containsMatchIn(line) ||
                TIME_REGEX.containsMatchIn(line) || MONEY_REGEX.containsMatchIn(line)
            ) continue
            if (VENDOR_SKIP_KEYWORDS.any { it in lower }) continue
            // A standalone number followed later on the line by a street word marks an address
            // line, e.g. "12 Main St".
            if (Regex("\\b\\d+\\b.*\\b(road|rd|street|st|avenue|ave|blvd|boulevard|lane|drive|dr)\\b", RegexOption.IGNORE_CASE)
                    .containsMatchIn(line)
            ) continue

            candidates += line
            break
        }

        val v = candidates.firstOrNull() ?: return null

        // strip "store #N", a trailing "#N", and collapse whitespace
        val cleaned = v
            .replace(Regex("\\s*store\\s*#\\s*\\d+\\s*$", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\s+#\\d+\\s*$"), "")
            .replace(Regex("\\s+"), " ")
            .trim()

        // Fully upper-case names are title-cased, e.g. "BURGER PALACE" becomes "Burger Palace".
        // Names with any lower-case letter are returned as cleaned.
        val allCaps = cleaned.all { it.isUpperCase() || !it.isLetter() }
        return if (!allCaps) cleaned else titleCase(cleaned)
    }

    /**
     * Splits on single spaces, which is enough because runs of whitespace were already collapsed.
     */
    private fun titleCase(s: String): String =
        s.split(" ").joinToString(" ") { w ->
            if (w.isEmpty()) w else w.first().uppercase() + w.drop(1).lowercase()
        }

    // --- date / time ---
    private fun pickDateTime(lines: List<String>): Long? {
        val now = System.currentTimeMillis()
        // The window runs from 730 days before now to 30 days after. Lines whose date falls
        // outside it are skipped and the search continues.
        val past2y = now - 2L * 365 * 24 * 3600 * 1000
        val fut30d = now + 30L * 24 * 3600 * 1000

        for ((i, line) in lines.withIndex()) {
            // Only the first date-like match on each line is tried.
            val dm = DATE_REGEX.find(line) ?: continue
            val date = tryParseDate(dm.value) ?: continue
            if (date.time !in past2y..fut30d) continue

            val cal = Calendar.getInstance()
            cal.time = date

            // Looks for a time on the date line and on one line on either side. The first time
            // that parses sets hour, minute and second. With none, the date keeps the midnight
            // from parsing.
            val start = (i - 1).coerceAtLeast(0)
            val end = (i + 1).coerceAtMost(lines.lastIndex)
            for (k in start..end) {
                val tm = TIME_REGEX.find(lines[k])?.value ?: continue
                val time = tryParseTime(tm) ?: continue
                val tcal = Calendar.getInstance()
                tcal.time = time
                cal.set(Calendar.HOUR_OF_DAY, tcal.get(Calendar.HOUR_OF_DAY))
                cal.set(Calendar.MINUTE, tcal.get(Calendar.MINUTE))
                cal.set(Calendar.SECOND, tcal.get(Calendar.SECOND))
                break
            }
            // Returns as soon as one in-range date is found, with or without a time.
            return cal.timeInMillis
        }
        return null
    }

    /**
     * Formats are tried in order, without leniency. Example: "03/04/2024" fails the year-first
     * patterns, then "dd/MM/yyyy" reads it as 3 April 2024, so day-first wins over "MM/dd/yyyy".
     */
    private fun tryParseDate(src: String): Date? {
        for (f in DATE_FORMATS) {
            try {
                val sdf = SimpleDateFormat(f, Locale.US).apply { isLenient = false }
                val d = sdf.parse(src) ?: continue
                // With "yyyy", a two-digit year is read literally, so "03/04/24" first parses as
                // year 24. That result is rejected here, and "dd/MM/yy" later gives 2024.
                val year = Calendar.getInstance().apply { time = d }.get(Calendar.YEAR)
                if (year >= 2000) return d
            } catch (_: Throwable) { }
        }
        return null
    }

    /**
     * Returns the first format that parses. Only its hour, minute and second are read by
     * pickDateTime.
     */
    private fun tryParseTime(src: String): Date? {
        for (f in TIME_FORMATS) {
            try {
                val sdf = SimpleDateFormat(f, Locale.US).apply { isLenient = false }
                return sdf.parse(src) ?: continue
            } catch (_: Throwable) { }
        }
        return null
    }
}
