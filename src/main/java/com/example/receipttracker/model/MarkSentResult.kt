package com.example.receipttracker.model

/**
 * Result of marking receipts as sent.
 * JSON shape: { "updated": 3, "status": "completed" }
 *
 * [updated] is the number of receipt rows actually changed.
 * [status] is the new status applied to those receipts.
 */
data class MarkSentResult(
    val updated: Int,    // matches JSON field: "updated"
    val status: String
)
