/*
 * Asks the backend to build expense and reimbursement PDFs for the given ids and downloads them
 * into a cleared cache folder. It then wraps them in a send-multiple email intent. prepare runs
 * first, and its returned files are passed to createGmailIntent. That method exposes them through
 * a FileProvider whose authority is the package name plus .fileprovider.
 */
package com.example.receipttracker.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.example.receipttracker.api.ApiClient
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object EmailSender {
    data class PreparedEmail(
        val token: String,
        val files: List<File>,
        val expenseCount: Int,
        val reimbursementCount: Int,
        val ids: List<Long>
    )

    /** Generates the PDFs on the backend and downloads them into app cache. */
    suspend fun prepare(ctx: Context, ids: List<Long>): PreparedEmail {
        /**
         * A failed response or missing data aborts with the server's error text or a generic
         * message.
         */
        val resp = ApiClient.service.generatePdfs(mapOf("ids" to ids))
        if (!resp.success || resp.data == null) {
            throw IllegalStateException(resp.error ?: "PDF generation failed")
        }
        val r = resp.data
        val out = File(ctx.cacheDir, "pdfs")
        /**
         * PDFs from earlier runs are deleted so that only this batch remains; listFiles returns
         * null when the folder does not exist yet.
         */
        out.listFiles()?.forEach { it.delete() }
        out.mkdirs()
        val files = mutableListOf<File>()
        /**
         * Either filename may be absent, so the list holds zero, one or two files.
         */
        r.expense_filename?.let { files.add(downloadPdf(ctx, r.token, it, out)) }
        r.reimbursement_filename?.let { files.add(downloadPdf(ctx, r.token, it, out)) }
        return PreparedEmail(r.token, files, r.expense_count, r.reimbursement_count, r.ids)
    }

    private suspend fun downloadPdf(ctx: Context, token: String, name: String, outDir: File): File {
        val body = ApiClient.service.downloadPdf(token, name)
        val file = File(outDir, name)
        // The trailing separator keeps a sibling folder such as pdfs-other from passing the prefix
        // check.
        val basePath = outDir.canonicalFile.path + File.separator
        // Rejects names such as ../x.pdf that resolve outside the cache folder, before any bytes
        // are written.
        if (!file.canonicalFile.path.startsWith(basePath)) {
            throw IllegalStateException("Invalid PDF filename: $name")
        }
        withContext(Dispatchers.IO) {
            body.byteStream().use { inp -> file.outputStream().use { inp.copyTo(it) } }
        }
        return file
    }

    /**
     * Builds a send intent for the PDFs, targeted at the Gmail app when it is installed.
     * The PDFs are exposed via FileProvider with read permission granted.
     */
    fun createGmailIntent(ctx: Context, recipient: String, subject: String, body: String, attachments: List<File>): Intent {
        val authority = "${ctx.packageName}.fileprovider"
        val uris = ArrayList<Uri>(attachments.map { FileProvider.getUriForFile(ctx, authority, it) })
        val base = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // getPackageInfo throws when the package is not installed, which marks Gmail as absent.
        val gmailInstalled = try { ctx.packageManager.getPackageInfo("com.google.android.gm", 0); true } catch (_: Exception) { false }
        return if (gmailInstalled) Intent(base).apply { setPackage("com.google.android.gm") } else base
    }
}
