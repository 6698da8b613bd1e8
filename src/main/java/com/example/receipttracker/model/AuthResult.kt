package com.example.receipttracker.model

// -------------------- Auth data --------------------

/**
 * The data payload returned by login and signup.
 *
 * [preferred_currency] is a currency code such as "TWD".
 */
data class AuthResult(
    val user_id: Long,              // matches JSON field: "user_id"
    val username: String,
    val token: String,              // Bearer token to store for authenticated requests
    val preferred_currency: String   // matches JSON field exactly: "preferred_currency"
)
