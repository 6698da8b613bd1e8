/*
 * Shows the user's receipts from the backend in a RecyclerView and runs actions on the adapter's
 * current selection. load fetches the list; it is passed as the edit dialog's callback and is
 * called again after delete and mark-sent, so the list follows the server. Emailing is a two-step
 * flow: emailSelected builds the mail and stores its ids in exportedIds, and the launcher's
 * callback hands them to markSent when the mail app returns. Coroutines run in the view lifecycle
 * scope, and the binding is cleared in onDestroyView.
 */
package com.example.receipttracker.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import coil.load
import coil.size.Size
import com.example.receipttracker.R
import com.example.receipttracker.api.ApiClient
import com.example.receipttracker.api.CoilFactory
import com.example.receipttracker.databinding.FragmentListBinding
import com.example.receipttracker.util.EmailSender
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** The receipts list: select, edit, delete and email receipts. */
class ListFragment : Fragment() {

    private var _b: FragmentListBinding? = null
    /**
     * b is valid only between onCreateView and onDestroyView; reading it outside that window
     * throws NullPointerException.
     */
    private val b get() = _b!!

    private lateinit var adapter: ReceiptAdapter

    /** Ids of the receipts in the email being written; marked sent when the mail app returns. */
    private var exportedIds: List<Long>? = null

    /**
     * Registered as a field initialiser because the Activity Result API requires registration
     * before the fragment is created. The result code is ignored, so any return from the mail app,
     * sent or cancelled, leads to markSent.
     */
    private val emailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        markSent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentListBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter is created for each view, so a recreated view starts with no selection.
        adapter = ReceiptAdapter(onThumbnailClick = { showImage(it) }, onSelectionChanged = { updateSelection() })
        b.recycler.layoutManager = LinearLayoutManager(requireContext())
        b.recycler.adapter = adapter
        b.swipe.setOnRefreshListener { load() }
        b.btnSelectAll.setOnClickListener { adapter.toggleSelectAll() }
        b.btnEdit.setOnClickListener { editSelected() }
        b.btnDelete.setOnClickListener { confirmDelete() }
        b.btnEmail.setOnClickListener { emailSelected() }
        // This sets the counter to "0 selected" and the button label before any data arrives.
        updateSelection()
        load()
    }

    private fun load() {
        // The spinner is shown for both pull-to-refresh and the loads this fragment starts itself.
        b.swipe.isRefreshing = true
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = ApiClient.service.getReceipts()
                if (resp.success) {
                    // A success with null data counts as an empty list, which shows the empty
                    // label.
                    val receipts = resp.data.orEmpty()
                    adapter.submit(receipts)
                    b.empty.visibility = if (receipts.isEmpty()) View.VISIBLE else View.GONE
                } else {
                    toast("Failed: ${resp.error}")
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that leaving the screen ends the coroutine; the
                // Throwable catch below would otherwise turn it into an error toast.
                throw e
            } catch (e: Throwable) {
                toast("Error: ${e.message}")
            } finally {
                // This reads _b because the finally block can run after onDestroyView has cleared
                // the binding.
                _b?.swipe?.isRefreshing = false
            }
        }
    }

    private fun updateSelection() {
        // For example, with 3 of 10 receipts checked this reads "3 selected"; the button offers
        // deselect-all only when isAllSelected reports true.
        b.tvSelected.text = "${adapter.selectedIds().size} selected"
        b.btnSelectAll.setText(if (adapter.isAllSelected()) R.string.deselect_all else R.string.select_all)
    }

    private fun showImage(receiptId: Long) {
        // adjustViewBounds keeps the image's aspect ratio when it is scaled. The image is loaded
        // through CoilFactory's loader, which uses ApiClient's client, so the request carries the
        // bearer token.
        val image = ImageView(requireContext()).apply { adjustViewBounds = true }
        // Original size: inside the dialog the view has no height to size the request by.
        image.load(ApiClient.imageUrl(receiptId), CoilFactory.get(requireContext())) { size(Size.ORIGINAL) }
        AlertDialog.Builder(requireContext())
            .setView(image)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private fun editSelected() {
        val ids = adapter.selectedIds()
        // ids[0] is used only when exactly one receipt is selected. No selection, several
        // selections, or an id the adapter cannot find all give null and the toast.
        val receipt = if (ids.size == 1) adapter.getById(ids[0]) else null
        if (receipt == null) {
            toast("Select exactly one receipt to edit")
            return
        }
        // load is passed as the dialog's callback, so the list is refetched with the edited
        // values.
        EditReceiptDialog.show(this, receipt) { load() }
    }

    private fun confirmDelete() {
        // ids is captured now, so changing the selection while the dialog is open does not change
        // what is deleted.
        val ids = selectionOrToast() ?: return
        AlertDialog.Builder(requireContext())
            .setMessage("Delete ${ids.size} receipt(s)?")
            .setPositiveButton(R.string.delete) { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        val resp = ApiClient.service.deleteReceipts(mapOf("ids" to ids))
                        // The count shown is the server's deleted_count, or 0 when no data came
                        // back.
                        if (resp.success) toast("Deleted ${resp.data?.deleted_count ?: 0}")
                        else toast("Failed: ${resp.error}")
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        toast("Error: ${e.message}")
                    }
                    // This reloads after success, failure or error alike, so the list matches the
                    // server.
                    load()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun emailSelected() {
        val ids = selectionOrToast() ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The mail and its intent are built before exportedIds is set, so a failure in
                // either leaves nothing to mark as sent.
                val email = EmailSender.prepare(requireContext(), ids)
                val intent = EmailSender.createGmailIntent(
                    requireContext(), "", "Receipts",
                    "Expense receipts: ${email.expenseCount}\nReimbursement receipts: ${email.reimbursementCount}",
                    email.files
                )
                // This records the ids that prepare returned, rather than the current selection.
                exportedIds = email.ids
                emailLauncher.launch(intent)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                toast("Error: ${e.message}")
            }
        }
    }

    private fun markSent() {
        // Clearing before the request means a repeated callback cannot mark the same ids twice;
        // with no pending email the call returns at once.
        val ids = exportedIds ?: return
        exportedIds = null
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = ApiClient.service.markSent(mapOf("ids" to ids))
                // Success shows no message; the reload below shows the new state.
                if (!resp.success) toast("Failed: ${resp.error}")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                toast("Error: ${e.message}")
            }
            // The list is reloaded after any outcome except cancellation.
            load()
        }
    }

    /** The selected ids, or null (with a toast) when nothing is selected. */
    private fun selectionOrToast(): List<Long>? =
        adapter.selectedIds().ifEmpty { toast("Select receipts first"); null }

    private fun toast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding frees the views while the fragment instance itself may live on.
        _b = null
    }
}
