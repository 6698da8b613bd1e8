/*
 * Scans a receipt with the ML Kit document scanner, recognizes its text on the device to prefill
 * the form, and uploads it as a multipart request. A scan flows from launchScanner through
 * scannerLauncher to onImageCaptured, which copies the image to the cache, shows a preview and
 * starts runOcr, and runOcr hands recognized lines to extractInfo. Save reads the form, compresses
 * the image from the scanned URI and uploads it; on success it deletes the cached copy, resets the
 * form and asks MainActivity to go to the list. capturedUri, capturedFile and cal are shared by
 * all of these steps, and the binding is usable only between onCreateView and onDestroyView.
 */
package com.example.receipttracker.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import coil.load
import com.example.receipttracker.api.ApiClient
import com.example.receipttracker.databinding.FragmentCaptureBinding
import com.example.receipttracker.util.CurrencyUtils
import com.example.receipttracker.util.DateUtils
import com.example.receipttracker.util.ImageUtils
import com.example.receipttracker.util.ReceiptParser
import com.example.receipttracker.util.SessionManager
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.util.Calendar
import java.util.Locale

class CaptureFragment : Fragment() {

    private var _b: FragmentCaptureBinding? = null
    /**
     * Throws if used while _b is null, so any code that can run after onDestroyView must read _b
     * directly.
     */
    private val b get() = _b!!

    /**
     * The first scanned page, used for the preview, for text recognition and as the source of the
     * compressed upload.
     */
    private var capturedUri: Uri? = null
    /**
     * The cache copy of the scan: save refuses to run unless this file exists, and it is deleted
     * after the server accepts the receipt.
     */
    private var capturedFile: File? = null
    /**
     * The single holder of the purchase date and time, written by the pickers, by recognition and
     * by resetForm; display and upload both format it with DateUtils.calendarToFull, so they show
     * the same value.
     */
    private val cal = Calendar.getInstance()

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is started.
     */
    private val scannerLauncher: ActivityResultLauncher<IntentSenderRequest> = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { res ->
        if (res.resultCode == Activity.RESULT_OK) {
            val r = GmsDocumentScanningResult.fromActivityResultIntent(res.data)
            // Only the first page is used; a null result or page list ends the callback and leaves
            // the form unchanged.
            val imageUri = r?.pages?.get(0)?.imageUri ?: return@registerForActivityResult
            onImageCaptured(imageUri)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, s: Bundle?): View {
        _b = FragmentCaptureBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(v: View, s: Bundle?) {
        super.onViewCreated(v, s)

        // cal starts at the moment the fragment was constructed, so this shows that time until a
        // picker or recognition changes it.
        updateDateTimeText()

        b.btnTakePhoto.setOnClickListener { launchScanner() }
        // Vendor and amount are cleared because extractInfo fills only empty fields, so the new
        // scan can replace values from the old one.
        b.btnRetake.setOnClickListener {
            b.etVendor.text?.clear()
            b.etAmount.text?.clear()
            launchScanner()
        }
        b.btnPickDate.setOnClickListener { showDatePicker() }
        b.btnPickTime.setOnClickListener { showTimePicker() }


        val currencyAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, CurrencyUtils.SUPPORTED)
        b.spinnerCurrency.adapter = currencyAdapter
        val preferred = SessionManager.getPreferredCurrency(requireContext())
        // The spinner starts on the saved preferred currency; recognition may change it later.
        b.spinnerCurrency.setSelection(CurrencyUtils.indexOfSafe(preferred))

        b.btnSave.setOnClickListener { save() }
    }

    private fun onImageCaptured(uri: Uri) {
        // Set before the copy finishes, so save sees a URI but still waits for capturedFile to
        // exist.
        capturedUri = uri
        // Copy the scanned image into the cache directory
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The timestamp gives each scan its own cache file, so a retake does not write
                // over an earlier copy.
                val outFile = File(requireContext().cacheDir, "scanned_${System.currentTimeMillis()}.jpg")
                requireContext().contentResolver.openInputStream(uri)?.use { input ->
                    outFile.outputStream().use { output -> input.copyTo(output) }
                }
                // capturedFile and the views are touched only on the main thread, after the copy
                // has finished.
                withContext(Dispatchers.Main) {
                    capturedFile = outFile
                    // Show preview
                    b.imagePreview.load(uri)
                    b.imagePreview.visibility = View.VISIBLE
                    b.btnRetake.visibility = View.VISIBLE
                    // Recognition reads the scanner's URI, not the cache copy.
                    runOcr(uri)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(requireContext(), "Error processing scanned image", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Runs ML Kit text recognition on the image and passes the recognized
     * lines to [extractInfo].
     */
    private fun runOcr(uri: Uri) {
        val image = try {
            InputImage.fromFilePath(requireContext(), uri)
        } catch (e: Exception) {
            // An image that cannot be opened skips recognition silently, and the fields stay as
            // the user left them.
            return
        }
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        // The recognizer is closed in the complete listener, so it is released after success and
        // after failure alike.
        recognizer.process(image)
            .addOnSuccessListener { visionText ->
                // The view is gone when the user left the screen before recognition finished.
                if (_b == null) return@addOnSuccessListener
                val lines = ArrayList<String>()
                // Blocks and their lines are flattened in the order the recognizer returns them,
                // which is the order ReceiptParser receives.
                visionText.textBlocks.forEach { block -> block.lines.forEach { lines.add(it.text) } }
                extractInfo(lines)
            }
            .addOnCompleteListener { recognizer.close() }
    }

    private fun extractInfo(lines: List<String>) {
        val parsed = ReceiptParser.parse(lines)

        // Don't overwrite fields the user may have already typed.
        if (parsed.vendor != null && b.etVendor.text.isNullOrEmpty()) {
            b.etVendor.setText(parsed.vendor)
        }

        if (parsed.amount != null && b.etAmount.text.isNullOrEmpty()) {
            b.etAmount.setText(String.format(Locale.US, "%.2f", parsed.amount))
        }

        val parsedDateTime = parsed.dateTimeMillis
        if (parsedDateTime != null) {
            // Unlike vendor and amount, a recognized date replaces whatever the pickers had set.
            cal.timeInMillis = parsedDateTime
            updateDateTimeText()
        }

        // Best-effort currency detection: look for a supported currency code
        // anywhere in the text, otherwise fall back to the preferred currency
        // when a "$" sign is present.
        val allText = lines.joinToString("\n")
        // The first entry of SUPPORTED found anywhere in the text wins, ignoring case; a line
        // "Total 12.00 eur" matches an entry "EUR" if the list has one, before any "$" fallback is
        // considered.
        val detected = CurrencyUtils.SUPPORTED.firstOrNull { allText.contains(it, ignoreCase = true) }
            ?: if (allText.contains("$")) SessionManager.getPreferredCurrency(requireContext()) else null
        if (detected != null) {
            b.spinnerCurrency.setSelection(CurrencyUtils.indexOfSafe(detected))
        }
    }

    private fun launchScanner() {
        // Full scanner mode with JPEG output and gallery import, so a receipt can also be picked
        // from existing photos.
        val options = GmsDocumentScannerOptions.Builder()
            .setScannerMode(GmsDocumentScannerOptions.SCANNER_MODE_FULL)
            .setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_JPEG)
            .setGalleryImportAllowed(true)
            .build()
        val scanner = GmsDocumentScanning.getClient(options)

        scanner.getStartScanIntent(requireActivity())
            .addOnSuccessListener { intentSender ->
                scannerLauncher.launch(IntentSenderRequest.Builder(intentSender).build())
            }
            .addOnFailureListener { e ->
                Toast.makeText(requireContext(), "Failed to start scanner: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    private fun showDatePicker() {
        DatePickerDialog(
            requireContext(),
            { _, y, m, d ->
                cal.set(Calendar.YEAR, y)
                // The picker's month is zero-based, as Calendar.MONTH is, so it is stored
                // unchanged.
                cal.set(Calendar.MONTH, m)
                cal.set(Calendar.DAY_OF_MONTH, d)
                updateDateTimeText()
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private fun showTimePicker() {
        // The last argument selects a 24-hour clock; seconds are zeroed, while milliseconds keep
        // whatever cal held.
        TimePickerDialog(
            requireContext(),
            { _, h, min ->
                cal.set(Calendar.HOUR_OF_DAY, h)
                cal.set(Calendar.MINUTE, min)
                cal.set(Calendar.SECOND, 0)
                updateDateTimeText()
            },
            cal.get(Calendar.HOUR_OF_DAY),
            cal.get(Calendar.MINUTE),
            true
        ).show()
    }

    private fun updateDateTimeText() {
        b.tvDateTime.text = DateUtils.calendarToFull(cal)
    }

    private fun save() {
        // Both the URI and an existing cache file are required, so a copy that produced no file
        // also blocks saving.
        val uri = capturedUri ?: run { Toast.makeText(requireContext(), "Please take a photo first", Toast.LENGTH_SHORT).show(); return }
        val file = capturedFile
        if (file == null || !file.exists()) {
            Toast.makeText(requireContext(), "Please take a photo first", Toast.LENGTH_SHORT).show(); return
        }

        // Determine paidBy from radio group
        val paidBy = when {
            // Payment method is required; with neither button checked, save stops with a message.
            b.rbCompany.isChecked -> "company"
            b.rbPersonal.isChecked -> "personal"
            else -> null
        } ?: run {
            Toast.makeText(requireContext(), "Pick a payment method", Toast.LENGTH_SHORT).show(); return
        }

        // Parse amount (allow blank)
        val amountStr = b.etAmount.text.toString().trim()
        val amount = amountStr.toDoubleOrNull()
        // A blank amount is allowed and sent as an absent part, but non-blank text that does not
        // parse, such as "12,50", stops the save.
        if (amountStr.isNotEmpty() && amount == null) {
            Toast.makeText(requireContext(), "Amount is not a valid number", Toast.LENGTH_SHORT).show(); return
        }
        val currency = b.spinnerCurrency.selectedItem.toString()
        val vendor = b.etVendor.text.toString().trim().ifEmpty { null }
        val note = b.etNote.text.toString().trim().ifEmpty { null }

        val purchaseDate = DateUtils.calendarToFull(cal)

        // Save is disabled while the upload runs to block a second tap, and the finally block
        // enables it again.
        b.btnSave.isEnabled = false
        b.progress.visibility = View.VISIBLE

        // Prepare request parts
        fun textPart(s: String) = s.toRequestBody("text/plain".toMediaTypeOrNull())

        // Runs in the view's lifecycle scope, so leaving the screen cancels the upload and the
        // CancellationException branch rethrows it.
        viewLifecycleOwner.lifecycleScope.launch {
            // Declared outside try so the finally block can delete it even when compression or the
            // upload throws.
            var compressed: File? = null
            try {
                compressed = withContext(Dispatchers.IO) {
                    // The upload sends a compressed copy made from the URI. The cached file only
                    // gates saving and is deleted once the server accepts the receipt.
                    ImageUtils.compress(requireContext(), uri)
                }
                val imgPart = MultipartBody.Part.createFormData(
                    "image", compressed.name, compressed.asRequestBody("image/jpeg".toMediaTypeOrNull())
                )

                // Vendor, notes and amount become null parts when empty, which the service call
                // accepts for those three.
                val resp = ApiClient.service.uploadReceipt(
                    image = imgPart,
                    paidBy = textPart(paidBy),
                    purchaseDate = textPart(purchaseDate),
                    amount = amount?.let { textPart(it.toString()) },
                    currency = textPart(currency),
                    vendor = vendor?.let { textPart(it) },
                    notes = note?.let { textPart(it) }
                )

                // The cached file stays after a rejection so that Save can be tapped again.
                if (resp.success) {
                    file.delete()
                    Toast.makeText(requireContext(), "Saved!", Toast.LENGTH_SHORT).show()
                    // resetForm clears the URI and file references, so the next save requires a
                    // new scan.
                    resetForm()
                    (activity as? MainActivity)?.goToList()
                } else {
                    Toast.makeText(requireContext(), "Failed: ${resp.error}", Toast.LENGTH_LONG).show()
                }
            } catch (e: CancellationException) {
                // The user left the screen: nothing to report, and the fragment may be detached.
                throw e
            } catch (e: Throwable) {
                Toast.makeText(requireContext(), "Error: ${e.message}", Toast.LENGTH_LONG).show()
            } finally {
                // Uses _b rather than b because the view may be gone by the time the request ends.
                _b?.btnSave?.isEnabled = true
                _b?.progress?.visibility = View.GONE
                // The compressed copy is removed whether the upload succeeded, was rejected or threw.
                compressed?.delete()
            }
        }
    }

    /**
     * Returns the form to its first state and sets cal back to the current time.
     */
    private fun resetForm() {
        capturedUri = null
        capturedFile = null
        b.imagePreview.setImageDrawable(null)
        b.imagePreview.visibility = View.GONE
        b.btnRetake.visibility = View.GONE
        b.etAmount.text?.clear()
        b.etVendor.text?.clear()
        b.etNote.text?.clear()
        b.rgPayment.clearCheck()
        cal.timeInMillis = System.currentTimeMillis()
        updateDateTimeText()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding views after they are destroyed;
        // callbacks that arrive later check _b.
        _b = null
    }

}
