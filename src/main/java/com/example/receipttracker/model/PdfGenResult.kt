package com.example.receipttracker.model

/**
 * Result of a PDF generation request.
 * JSON shape:
 *   {
 *     "token": "a3f8...",
 *     "expense_filename": "expense_a3f8.pdf",
 *     "reimbursement_filename": "reimbursement_a3f8.pdf",
 *     "expense_count": 5,
 *     "reimbursement_count": 3,
 *     "ids": [1, 2, 3, 4, 5, 6, 7, 8]
 *   }
 */
data class PdfGenResult(
    val token: String,
    val expense_filename: String?,       // nullable: may be absent if no EXPENSE receipts
    val reimbursement_filename: String?, // nullable: may be absent if no REIMBURSEMENT receipts
    val expense_count: Int,
    val reimbursement_count: Int,
    val ids: List<Long>   // all receipt IDs that were exported
)
