/*
 * Maps the four supported currency codes to display symbols and formats amounts to two decimals;
 * an unknown code is shown as itself.
 */
package com.example.receipttracker.util

object CurrencyUtils {
    val SUPPORTED = listOf("CAD", "USD", "EUR", "GBP")

    fun symbol(code: String): String = when (code) {
        "CAD" -> "CA$"
        "USD" -> "US$"
        "EUR" -> "€"
        "GBP" -> "£"
        else -> code
    }

    fun format(amount: Double, code: String): String =
        "${symbol(code)} %.2f".format(amount)

    /**
     * indexOf gives -1 for an unknown code, so this falls back to 0, the first entry.
     */
    fun indexOfSafe(code: String): Int = SUPPORTED.indexOf(code).coerceAtLeast(0)
}
