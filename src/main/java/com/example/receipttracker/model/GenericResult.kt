package com.example.receipttracker.model

/**
 * Used as the data payload when the endpoint returns a simple { "ok": true } acknowledgement.
 *
 * JSON shape: { "ok": true }
 */
data class GenericResult(
    val ok: Boolean? = null
)
