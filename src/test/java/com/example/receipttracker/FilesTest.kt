/*
 * Checks two file-writing helpers directly, without screens. EmailSender.prepare must fail with a
 * readable message for receipts it cannot find and for a server-supplied file name that leaves its
 * folder. ImageUtils.compress must cap the long edge and apply the EXIF rotation.
 */
package com.example.receipttracker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.example.receipttracker.api.ApiClient
import com.example.receipttracker.util.EmailSender
import com.example.receipttracker.util.ImageUtils
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/** EmailSender's and ImageUtils' rules on the files they write. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilesTest : AppTest() {
    /**
     * Runs a suspend block and returns the message of whatever it threw, or null if it finished.
     */
    private fun failure(block: suspend () -> Unit): String? =
        runCatching { runBlocking { block() } }.exceptionOrNull()?.message

    @Test
    fun emailSenderRefusesFailedGenerationAndNamesOutsideItsFolder() {
        signUp()
        // An id that this new account does not have yields no receipts.
        assertEquals("No receipts selected", failure { EmailSender.prepare(app, listOf(999_999L)) })

        // A server answering with a filename that climbs out of cache/pdfs.
        val evil = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Every /api/ path is answered here: the path ending in /pdfs returns JSON naming
        // "../escaped.pdf", and any other path returns bytes that begin with the PDF header.
        evil.createContext("/api/") { ex ->
            val body = if (ex.requestURI.path.endsWith("/pdfs")) """{"success":true,"data":{"token":"t",
                "expense_filename":"../escaped.pdf","expense_count":1,"reimbursement_count":0,"ids":[1]}}""" else "%PDF-1.4"
            // body.length equals the byte count only because the body is plain ASCII.
            ex.sendResponseHeaders(200, body.length.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        evil.start()
        try {
            BuildConfig.API_BASE_URL = "http://127.0.0.1:${evil.address.port}/api/"
            ApiClient.init(app)
            // The same helper must reject the name itself rather than follow it out of cache/pdfs.
            assertEquals("Invalid PDF filename: ../escaped.pdf", failure { EmailSender.prepare(app, listOf(1L)) })
            // Nothing may have been written one level up, directly in the cache directory.
            assertFalse(File(app.cacheDir, "escaped.pdf").exists())
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            evil.stop(0)
        }
    }

    @Test
    fun compressLimitsLongEdgeAndAppliesExifRotation() {
        val photo = File(app.cacheDir, "large.jpg")
        photo.outputStream().use { Bitmap.createBitmap(3400, 1700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Orientation 90 means the stored pixels must be turned a quarter turn for display.
        ExifInterface(photo).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()); saveAttributes() }
        val out = ImageUtils.compress(app, Uri.fromFile(photo))
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { o -> out.inputStream().use { BitmapFactory.decodeStream(it, null, o) } }
        // 3400 × 1700 turned becomes 1700 × 3400; scaling so that the long edge is 1600 gives 800
        // × 1600.
        assertEquals(800 to 1600, size.outWidth to size.outHeight)
    }
}
