/*
 * Keeps the session in one private preferences file, always reached through the application
 * context, so any Context passed in reaches the same store. saveSession writes all four values in
 * a single edit, the getters read them back with fallbacks, and clear removes every key at once.
 * Writes use apply, which changes the in-memory values immediately and saves to disk in the
 * background.
 */
package com.example.receipttracker.util

import android.content.Context
import android.content.SharedPreferences

/** The signed-in session (token, user and preferred currency), kept in SharedPreferences. */
object SessionManager {
    private const val PREFS = "session"
    private const val KEY_TOKEN = "token"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_USERNAME = "username"
    private const val KEY_CURRENCY = "preferred_currency"

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun saveSession(ctx: Context, token: String, userId: Long, username: String, preferredCurrency: String) {
        prefs(ctx).edit()
            .putString(KEY_TOKEN, token)
            .putLong(KEY_USER_ID, userId)
            .putString(KEY_USERNAME, username)
            .putString(KEY_CURRENCY, preferredCurrency)
            .apply()
    }

    /**
     * Only the token decides the logged-in state; a stored username without a token still counts
     * as logged out.
     */
    fun isLoggedIn(ctx: Context): Boolean = getToken(ctx) != null

    fun getToken(ctx: Context): String? = prefs(ctx).getString(KEY_TOKEN, null)

    /**
     * Gives an empty string rather than null when no name is stored.
     */
    fun getUsername(ctx: Context): String = prefs(ctx).getString(KEY_USERNAME, null) ?: ""

    /** Falls back to the first supported currency when none is stored. */
    fun getPreferredCurrency(ctx: Context): String =
        prefs(ctx).getString(KEY_CURRENCY, null) ?: CurrencyUtils.SUPPORTED[0]

    fun setPreferredCurrency(ctx: Context, code: String) {
        prefs(ctx).edit().putString(KEY_CURRENCY, code).apply()
    }

    fun clear(ctx: Context) {
        prefs(ctx).edit().clear().apply()
    }
}
