/*
 * Holds a sent flag, a message and expiry minutes; field names double as JSON keys.
 */
package com.example.receipttracker.model

data class RequestEmailVerificationResult(
    val sent: Boolean,
    val message: String,
    val expires_in_minutes: Int
)
