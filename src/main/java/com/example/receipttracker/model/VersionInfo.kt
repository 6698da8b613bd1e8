/*
 * Version record whose notes are the only optional field and default to null when omitted.
 */
package com.example.receipttracker.model

data class VersionInfo(
    val version_code: Int,
    val version_name: String,
    val apk_url: String,
    val notes: String? = null,
)
