/*
 * Immutable value pairing a Long id with a boolean updated flag.
 */
package com.example.receipttracker.model

data class UpdateResult(val id: Long, val updated: Boolean)
