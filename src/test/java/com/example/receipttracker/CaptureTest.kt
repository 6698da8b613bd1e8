/*
 * Covers the capture tab end to end: a receipt image is drawn in code and handed back as the
 * picker's result, OCR reads it into the form, and the form is then saved and uploaded. The saved
 * receipt is then checked against the server. The second half scans again, starts a save and
 * leaves the tab while recognition and the upload are still running, and checks that nothing
 * crashes and no new toast appears.
 */
package com.example.receipttracker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.example.receipttracker.api.ApiClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Native graphics give Bitmap and Canvas real rendering, so the drawn text ends up as pixels that
 * recognition can read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureTest : AppTest() {

    /** A receipt photo: vendor, a date three days ago with a time on the next line, and a total. */
    private fun receiptImage(day: String): Uri {
        val bitmap = Bitmap.createBitmap(900, 500, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint().apply { color = Color.BLACK; textSize = 48f; isAntiAlias = true }
        // The lines are drawn 100 px apart starting at y = 100, so the total sits at y = 400,
        // inside the 500 px height.
        listOf("CORNER CAFE", day, "14:32", "TOTAL USD 23.45").forEachIndexed { i, line ->
            canvas.drawText(line, 60f, 100f + i * 100, paint)
        }
        // Each scan overwrites the same cache file.
        val file = File(app.cacheDir, "photo.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A file URI, returned below as if a picker had chosen it.
        return Uri.fromFile(file)
    }

    /** In a German locale (comma decimals), so the OCR amount must still be saved as written. */
    @Test
    @Config(qualifiers = "de-rDE")
    fun scanFillsFormAndSaveUploads() {
        signUp()
        val activity = startApp()
        val toast = { ShadowToast.getTextOfLatestToast() }
        // Saving before any photo is rejected with a toast and no request.
        activity.findViewById<TextView>(R.id.btnSave).performClick()
        assertEquals("Please take a photo first", toast())

        // Now minus three days in milliseconds, formatted with Locale.US so the digits and order
        // stay fixed under the de-DE qualifier.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis() - 3 * 86_400_000L))
        fun scan() {
            // The previous request is kept so that the wait below needs a new launch, not the one
            // left over from an earlier scan.
            val before = shadowOf(activity).lastIntentSenderRequest
            activity.findViewById<TextView>(R.id.btnTakePhoto).performClick()
            waitFor { shadowOf(activity).lastIntentSenderRequest.let { it != null && it !== before } }
            // The photo button must open a content picker.
            assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivity.action)
            // Delivers the drawn image as the picker's OK result under the request's own code, as
            // the system would.
            activity.activityResultRegistry.dispatchResult(shadowOf(activity).lastIntentSenderRequest.requestCode,
                Activity.RESULT_OK, Intent().setData(receiptImage(day)))
        }
        scan()

        val amount = activity.findViewById<EditText>(R.id.etAmount)
        waitFor { amount.text.isNotEmpty() }
        assertEquals("Corner Cafe", activity.findViewById<EditText>(R.id.etVendor).text.toString())
        // Even under de-DE the amount stays "23.45", not "23,45".
        assertEquals("23.45", amount.text.toString())
        // The date and the time come from separate lines and are joined, with seconds set to zero.
        assertEquals("$day 14:32:00", activity.findViewById<TextView>(R.id.tvDateTime).text.toString())
        assertEquals("USD", activity.findViewById<Spinner>(R.id.spinnerCurrency).selectedItem)

        activity.findViewById<TextView>(R.id.btnSave).performClick()
        // A payment method is required before saving.
        assertEquals("Pick a payment method", toast())
        activity.findViewById<RadioButton>(R.id.rbCompany).isChecked = true
        activity.findViewById<TextView>(R.id.btnSave).performClick()
        waitFor { toast() == "Saved!" }
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        // A successful save switches to the list tab.
        assertEquals(R.id.nav_list, nav.selectedItemId)

        // single() holds because the account was created at the start of this test and has this
        // one receipt.
        val saved = runBlocking { ApiClient.service.getReceipts() }.data!!.single()
        assertEquals(listOf("Corner Cafe", 23.45, "USD", "$day 14:32:00", "company"),
            listOf(saved.vendor, saved.amount, saved.currency, saved.purchaseDate, saved.paymentMethod))

        // Leaving the tab while OCR and an upload still run neither crashes nor shows an error.
        nav.selectedItemId = R.id.nav_capture
        waitFor { activity.findViewById<View>(R.id.btnTakePhoto) != null }
        scan()
        // Waits for the form to show the retake button after the second scan.
        waitFor { activity.findViewById<View>(R.id.btnRetake).visibility == View.VISIBLE }
        activity.findViewById<RadioButton>(R.id.rbPersonal).isChecked = true
        activity.findViewById<TextView>(R.id.btnSave).performClick()
        // The tab is left before recognition or the save can finish.
        nav.selectedItemId = R.id.nav_list
        activity.supportFragmentManager.executePendingTransactions()
        // Recognition is tracked by cache files whose names start with "ocr"; waiting for them to
        // appear and then to vanish covers one whole run.
        val ocrRunning = { app.cacheDir.list()!!.any { it.startsWith("ocr") } }
        waitFor(ocrRunning)
        waitFor { !ocrRunning() }
        shadowOf(Looper.getMainLooper()).idle() // runs the recognition result
        // The latest toast is still the earlier "Saved!", so the abandoned work showed nothing
        // new.
        assertEquals("Saved!", toast())
    }
}
