package com.example.receipttracker.model

// -------------------- Generic API envelope --------------------

/**
 * Standard response envelope:
 *
 *   Success: { "success": true,  "data": {...} }
 *   Failure: { "success": false, "error": "some message" }
 *
 * [ApiResponse] handles both cases in a single class:
 *   - On success: [success] = true, [data] holds the typed result
 *   - On failure: [success] = false, [error] holds the message
 *
 * Check [success] before accessing [data].
 */
data class ApiResponse<T>(
    val success: Boolean,
    val data: T?,
    val error: String?
)
