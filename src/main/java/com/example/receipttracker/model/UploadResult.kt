/*
 * Immutable value carrying a Long id, an image filename and a status string.
 */
package com.example.receipttracker.model

data class UploadResult(val id: Long, val image_filename: String, val status: String)
