/*
 * Tests the receipt list. Receipts are uploaded directly through the API, then the list tab is
 * opened, and its rows, thumbnails, selection bar, edit dialog, delete flow and email flow are
 * checked against both the screen and the server. Every uploaded image is solid red, so red checks
 * a centre pixel to tell a loaded image from anything else. Native graphics mode keeps real pixels
 * in the decoded bitmaps.
 */
package com.example.receipttracker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.receipttracker.api.ApiClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ListTest : AppTest() {
    /**
     * Set by openList, which each test calls first.
     */
    private lateinit var activity: AppCompatActivity
    /**
     * Looked up on every use, so it is the view present at that moment and null before the list
     * tab has been shown.
     */
    private val recycler get() = activity.findViewById<RecyclerView>(R.id.recycler)

    /**
     * Uploads a 40 × 30 red PNG with a fixed date and CAD, and returns the new receipt's id.
     */
    private fun upload(vendor: String, amount: Double, payment: String) = runBlocking {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        fun text(s: String) = s.toRequestBody("text/plain".toMediaType())
        ApiClient.service.uploadReceipt(
            MultipartBody.Part.createFormData("image", "r.png", png.toRequestBody("image/jpeg".toMediaType())),
            text(payment), text("2026-12-01 10:00:00"), text(amount.toString()), text("CAD"), text(vendor), null
        ).data!!.id
    }

    /** Signs up, uploads the receipts (vendor to payment method) and opens the list tab. */
    private fun openList(vararg receipts: Pair<String, String>) {
        signUp()
        // Amounts follow the index, 10.0, 11.0, and so on, so the second upload is the one shown
        // as "CA$ 11.00".
        receipts.forEachIndexed { i, (vendor, payment) -> upload(vendor, 10.0 + i, payment) }
        activity = startApp()
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_list
        // Waits for one row per upload and for the refresh indicator to stop, so the rows hold the
        // server's data.
        waitFor { recycler?.childCount == receipts.size && !activity.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing }
    }

    private fun row(i: Int, id: Int) = recycler.getChildAt(i).findViewById<TextView>(id).text.toString()
    private fun tap(id: Int) = activity.findViewById<View>(id).performClick()
    private fun selected() = activity.findViewById<TextView>(R.id.tvSelected).text.toString()
    /**
     * Looks only at the centre pixel; false when the view is null or its drawable is not a bitmap.
     */
    private fun red(image: ImageView?) = (image?.drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) == Color.RED } == true

    /** The positive button of the latest (appcompat) dialog, once its show listener has run. */
    private fun confirmLatestDialog(): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Idling runs the dialog's show listener, which attaches the positive button's handler
        // before the click.
        shadowOf(Looper.getMainLooper()).idle()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return dialog
    }

    @Test
    fun emptyListShowsEmptyView() {
        openList()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty).visibility)
    }

    @Test
    fun listsReceiptsWithThumbnailsAndSelects() {
        openList("Older Shop" to "company", "Newer Shop" to "personal")
        // The newest upload comes first: "Newer Shop" was uploaded second with 11.0 and
        // "personal", which show as "CA$ 11.00" and "Personal card".
        assertEquals(listOf("Newer Shop", "CA$ 11.00", "Personal card", "Not sent"),
            listOf(row(0, R.id.tvVendor), row(0, R.id.tvAmount), row(0, R.id.tvPayment), row(0, R.id.tvStatus)))
        assertEquals("Older Shop", row(1, R.id.tvVendor))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty).visibility)
        waitFor { red(recycler.getChildAt(0).findViewById<ImageView>(R.id.thumb)) }

        recycler.getChildAt(0).findViewById<View>(R.id.thumb).performClick()
        // The enlarged image is the one ImageView in the dialog that has no id.
        val large = ShadowDialog.getLatestDialog().window!!.decorView.views(ImageView::class.java).single { it.id == View.NO_ID }
        waitFor { red(large) }
        ShadowDialog.getLatestDialog().dismiss()

        // Tapping the row itself, not its thumbnail, toggles selection.
        recycler.getChildAt(1).performClick()
        assertEquals("1 selected", selected())
        // With only some receipts selected the button selects all; with all of them selected it
        // clears the selection, and its label flips each time.
        tap(R.id.btnSelectAll)
        assertEquals("2 selected", selected())
        assertEquals("Deselect all", activity.findViewById<TextView>(R.id.btnSelectAll).text.toString())
        tap(R.id.btnSelectAll)
        assertEquals("0 selected", selected())
        assertEquals("Select all", activity.findViewById<TextView>(R.id.btnSelectAll).text.toString())
    }

    @Test
    fun editsOneReceipt() {
        openList("Old Name" to "company")
        recycler.getChildAt(0).performClick()
        tap(R.id.btnEdit)
        val form = ShadowDialog.getLatestDialog().window!!.decorView
        // The dialog title's colour must be light, with a luminance above 0.5.
        assertTrue(Color.luminance(form.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).currentTextColor) > 0.5f)
        form.findViewById<EditText>(R.id.etVendor).setText("New Name")
        form.findViewById<EditText>(R.id.etAmount).setText("42.50")
        val dialog = confirmLatestDialog()
        // Waits for both the dialog to close and the row to show the server's updated data.
        waitFor { !dialog.isShowing && row(0, R.id.tvVendor) == "New Name" }
        val saved = runBlocking { ApiClient.service.getReceipts() }.data!!.single()
        assertEquals("New Name" to 42.5, saved.vendor to saved.amount)
    }

    @Test
    fun deletesSelectedReceipts() {
        openList("Keep" to "company", "Drop A" to "company", "Drop B" to "personal")
        // Rows 0 and 1 are the two newest uploads, "Drop B" and "Drop A", so only "Keep" should
        // remain.
        recycler.getChildAt(0).performClick()
        recycler.getChildAt(1).performClick()
        tap(R.id.btnDelete)
        confirmLatestDialog()
        waitFor { recycler.childCount == 1 }
        assertEquals(listOf("Keep"), runBlocking { ApiClient.service.getReceipts() }.data!!.map { it.vendor })
    }

    @Test
    fun emailsReceiptsAsPdfsAndMarksThemSent() {
        openList("Company Lunch" to "company", "Own Taxi" to "personal")
        tap(R.id.btnSelectAll)
        tap(R.id.btnEmail)
        // The PDFs are prepared off the main thread, so this waits until the share intent has been
        // launched.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_SEND_MULTIPLE, started.intent.action)
        assertEquals(2, started.intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!.size)
        // Groups the PDFs by the part of the file name before the first underscore and reads them
        // as text, to look for vendor names.
        val pdfs = File(app.cacheDir, "pdfs").listFiles()!!.associate { it.name.substringBefore('_') to it.readText() }
        // The company receipt goes only into the expense file and the personal one into the
        // reimbursement file.
        assertTrue(pdfs["expense"]!!.contains("Company Lunch") && !pdfs["expense"]!!.contains("Own Taxi"))
        assertTrue(pdfs["reimbursement"]!!.contains("Own Taxi"))

        // An OK result from the share screen must mark both receipts as sent.
        activity.activityResultRegistry.dispatchResult(started.requestCode, Activity.RESULT_OK, null)
        waitFor { (0..1).all { row(it, R.id.tvStatus) == "Email sent" } }
    }
}
