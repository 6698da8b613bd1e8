/*
 * Same three fields as the verification result: sent flag, message, expiry in minutes.
 */
package com.example.receipttracker.model

data class RequestResetResult(
    val sent: Boolean,
    val message: String,
    val expires_in_minutes: Int
)
