/*
 * Builds and shows a modal dialog for editing one receipt and saving the changes to the server.
 * The receipt's fields are copied into the inflated layout. One Calendar is shared by the date and
 * time pickers and is read again when Save is pressed. The Save handler checks the amount, gathers
 * the form into a map keyed by server field names, and launches the update in the host fragment's
 * view lifecycle scope. On success the dialog closes and onSaved runs; otherwise the dialog stays
 * open and a toast explains the problem.
 */
package com.example.receipttracker.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import coil.request.ImageRequest
import com.example.receipttracker.R
import com.example.receipttracker.api.ApiClient
import com.example.receipttracker.api.CoilFactory
import com.example.receipttracker.databinding.DialogEditReceiptBinding
import com.example.receipttracker.model.Receipt
import com.example.receipttracker.util.CurrencyUtils
import com.example.receipttracker.util.DateUtils
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

object EditReceiptDialog {

    fun show(host: Fragment, receipt: Receipt, onSaved: () -> Unit) {
        val ctx = host.requireContext()
        val binding = DialogEditReceiptBinding.inflate(host.layoutInflater)

        // Both pickers change this Calendar in place, and the Save handler reads it again, so it
        // is the only source of the purchase date that is sent.
        val cal = DateUtils.fullToCalendar(receipt.purchaseDate)
        CoilFactory.get(ctx).enqueue(
            ImageRequest.Builder(ctx)
                .data(ApiClient.imageUrl(receipt.id))
                .placeholder(R.drawable.ic_receipt_placeholder)
                .error(R.drawable.ic_receipt_placeholder)
                .target(binding.ivReceipt)
                .build()
        )

        // payment
        if (receipt.paymentMethod == "company") binding.rbCompany.isChecked = true
        else binding.rbPersonal.isChecked = true

        // currency spinner
        binding.spinnerCurrency.adapter = ArrayAdapter(
            ctx, android.R.layout.simple_spinner_dropdown_item, CurrencyUtils.SUPPORTED
        )
        binding.spinnerCurrency.setSelection(CurrencyUtils.indexOfSafe(receipt.currency))

        // status spinner
        val statuses = listOf("Not sent", "Email sent", "Email failed")
        // These keys match the labels by position, and the Save handler turns the spinner position
        // into a key, so both lists must keep the same order.
        val keys = listOf("not_sent", "email_sent", "email_failed")
        binding.spinnerStatus.adapter = ArrayAdapter(
            ctx, android.R.layout.simple_spinner_dropdown_item, statuses
        )
        // An unknown status makes indexOf return -1, which becomes 0, so "Not sent" is selected
        // and saving would then send "not_sent".
        binding.spinnerStatus.setSelection(keys.indexOf(receipt.status).coerceAtLeast(0))

        binding.etAmount.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        binding.etAmount.setText(receipt.amount?.let { "%.2f".format(Locale.US, it) } ?: "")
        binding.etVendor.setText(receipt.vendor ?: "")
        binding.etNote.setText(receipt.note ?: "")

        fun refreshDateTime() {
            binding.tvDateTime.text = DateUtils.calendarToFull(cal)
        }
        refreshDateTime()

        binding.btnPickDate.setOnClickListener {
            DatePickerDialog(
                ctx,
                { _, y, m, d ->
                    cal.set(Calendar.YEAR, y); cal.set(Calendar.MONTH, m); cal.set(Calendar.DAY_OF_MONTH, d)
                    refreshDateTime()
                },
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        binding.btnPickTime.setOnClickListener {
            TimePickerDialog(
                ctx, { _, h, min ->
                    cal.set(Calendar.HOUR_OF_DAY, h); cal.set(Calendar.MINUTE, min); cal.set(Calendar.SECOND, 0)
                    refreshDateTime()
                },
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true
            ).show()
        }

        val dlg = AlertDialog.Builder(ctx)
            .setTitle("Edit receipt #${receipt.id}")
            .setView(binding.root)
            .setPositiveButton("Save", null)
            .setNegativeButton("Cancel", null)
            .create()

        // getButton only returns the button once the dialog is shown, so the listener is attached
        // here.
        dlg.setOnShowListener {
            dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val payment = if (binding.rbCompany.isChecked) "company" else "personal"
                val amtStr = binding.etAmount.text.toString().trim()
                // An empty field sends a null amount, while text such as "abc" also parses to null
                // but is rejected below.
                val amountVal: Double? = if (amtStr.isEmpty()) null else amtStr.toDoubleOrNull()
                if (amtStr.isNotEmpty() && amountVal == null) {
                    Toast.makeText(ctx, "Amount is not a number", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                val currency = binding.spinnerCurrency.selectedItem.toString()
                val status = keys[binding.spinnerStatus.selectedItemPosition]
                val vendor = binding.etVendor.text.toString().trim()
                val note = binding.etNote.text.toString().trim()
                val date = DateUtils.calendarToFull(cal)

                val body = mutableMapOf<String, Any?>(
                    "id" to receipt.id,
                    "payment_method" to payment,
                    "purchase_date" to date,
                    "amount" to amountVal,
                    "currency" to currency,
                    "vendor" to vendor,
                    "note" to note,
                    "status" to status,
                )
                binding.progress.visibility = View.VISIBLE
                // Tying the coroutine to the view lifecycle cancels the request if the fragment's
                // view is destroyed.
                host.viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        val r = ApiClient.service.updateReceipt(body)
                        if (r.success) {
                            Toast.makeText(ctx, "Saved", Toast.LENGTH_SHORT).show()
                            dlg.dismiss()
                            onSaved()
                        } else {
                            Toast.makeText(ctx, "Failed: ${r.error}", Toast.LENGTH_LONG).show()
                        }
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so the coroutine ends quietly instead of
                        // showing an error toast.
                        throw e
                    } catch (e: Throwable) {
                        Toast.makeText(ctx, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                    } finally {
                        // The progress bar is hidden after success, failure or error, so the user
                        // can try again.
                        binding.progress.visibility = View.GONE
                    }
                }
            }
        }
        // The dialog must be shown before the panels are styled below, because findViewById only
        // finds them after the dialog's content exists, and they may still be missing, hence the
        // null-safe calls.
        dlg.show()

        // Semi-transparent dark title and button panels
        dlg.findViewById<View>(androidx.appcompat.R.id.topPanel)?.let {
            it.setBackgroundColor(Color.parseColor("#181C25"))
            it.alpha = 0.75f
        }
        dlg.findViewById<View>(androidx.appcompat.R.id.buttonPanel)?.let {
            it.setBackgroundColor(Color.parseColor("#181C25"))
            it.alpha = 0.75f
        }
    }
}
