/*
 * Immutable value pairing a boolean reset flag with a message string.
 */
package com.example.receipttracker.model

data class ResetPasswordResult(val reset: Boolean, val message: String)
