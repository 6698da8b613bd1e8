package com.example.receipttracker.model

import com.google.gson.annotations.SerializedName

// -------------------- Receipt --------------------

/**
 * Represents a single receipt stored on the server.
 *
 * Android convention uses camelCase, but the backend sends snake_case.
 * @SerializedName bridges the two conventions — Gson reads the JSON key
 * inside the annotation and maps it to the Kotlin property name.
 *
 * Examples:
 *   @SerializedName("image_filename") val imageFilename  ← JSON "image_filename", Kotlin "imageFilename"
 *   @SerializedName("payment_method") val paymentMethod  ← JSON "payment_method", Kotlin "paymentMethod"
 *
 * Fields that match exactly (id, currency, vendor, note, status, amount) need NO annotation.
 *
 * Nullable fields (amount, vendor, note, sent_at, created_at) are typed as nullable (?) here.
 */
data class Receipt(
    val id: Long,

    // Server represents files by filename only
    @SerializedName("image_filename")
    val imageFilename: String,

    @SerializedName("payment_method")
    val paymentMethod: String,

    // Date string like "2025-02-14"
    @SerializedName("purchase_date")
    val purchaseDate: String,

    val amount: Double?,

    // ex: TWD
    val currency: String,

    val vendor: String?,

    val note: String?,

    val status: String,

    // Timestamp string of when the receipt was sent
    @SerializedName("sent_at")
    val sentAt: String?,

    // Timestamp string; nullable in case the server omits it
    @SerializedName("created_at")
    val createdAt: String?
)
