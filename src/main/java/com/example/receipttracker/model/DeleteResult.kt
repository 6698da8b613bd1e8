package com.example.receipttracker.model

// -------------------- Delete / maintenance --------------------

/**
 * Returned by receipt delete requests.
 * JSON shape: { "deleted_count": 1 }
 *
 * [deleted_count] is the number of receipts removed.
 */
data class DeleteResult(
    val deleted_count: Int   // matches JSON field: "deleted_count"
)
