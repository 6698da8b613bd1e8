/*
 * Immutable profile record in which created_at is the only nullable field, so readers must handle
 * null.
 */
package com.example.receipttracker.model

data class UserProfile(
    val id: Long,
    val username: String,
    val preferred_currency: String,
    val created_at: String?
)
