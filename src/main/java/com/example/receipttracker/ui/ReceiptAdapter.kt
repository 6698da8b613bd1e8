/*
 * Shows receipts in a RecyclerView with a checkbox on each row, and keeps a set of selected
 * receipt ids alongside the rows. submit replaces the rows through a DiffUtil pass and drops
 * selections whose ids are gone, while the select-all and clear methods rewrite the set and redraw
 * every row. Each change to the set, from these methods or a row's checkbox, ends in
 * onSelectionChanged so the host can reread selectedIds or isAllSelected. Each bound row also
 * loads its thumbnail through Coil and reports thumbnail taps by id.
 */
package com.example.receipttracker.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import coil.request.ImageRequest
import com.example.receipttracker.R
import com.example.receipttracker.api.ApiClient
import com.example.receipttracker.api.CoilFactory
import com.example.receipttracker.databinding.ItemReceiptBinding
import com.example.receipttracker.model.Receipt
import com.example.receipttracker.util.CurrencyUtils
import com.example.receipttracker.util.DateUtils

class ReceiptAdapter(
    private val onThumbnailClick: (receiptId: Long) -> Unit,
    private val onSelectionChanged: () -> Unit
) : RecyclerView.Adapter<ReceiptAdapter.VH>() {

    private val items = mutableListOf<Receipt>()
    /**
     * Holds ids rather than positions, so a selection follows its receipt when rows move.
     */
    private val selected = mutableSetOf<Long>()

    fun submit(newItems: List<Receipt>) {
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = items.size
            override fun getNewListSize(): Int = newItems.size
            // Rows match by id, so a receipt whose fields changed is rebound in place;
            // areContentsTheSame relies on Receipt equality.
            override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean =
                items[oldPos].id == newItems[newPos].id
            override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean =
                items[oldPos] == newItems[newPos]
        })
        // The diff reads the old items, so it must run before they are replaced, and dispatch
        // comes after so RecyclerView sees the new count.
        items.clear()
        items.addAll(newItems)
        // Drops selections for vanished receipts, e.g. selected {1,2,3} with new ids {2,3,4}
        // leaves {2,3}.
        selected.retainAll(newItems.map { it.id }.toSet())
        diff.dispatchUpdatesTo(this)
        onSelectionChanged()
    }

    fun selectedIds(): List<Long> = selected.toList()
    fun clearSelection() {
        if (selected.isEmpty()) return
        selected.clear()
        notifyDataSetChanged()
        onSelectionChanged()
    }

    /**
     * Counting works because submit keeps selected within the current ids; an empty list never
     * counts as all selected.
     */
    fun isAllSelected(): Boolean = items.isNotEmpty() && selected.size == items.size

    fun toggleSelectAll() {
        if (isAllSelected()) clearSelection()
        else {
            selected.clear()
            selected.addAll(items.map { it.id })
            notifyDataSetChanged()
            onSelectionChanged()
        }
    }

    fun getById(id: Long): Receipt? = items.firstOrNull { it.id == id }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemReceiptBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(h: VH, position: Int) {
        val r = items[position]
        // Detaching first stops the recycled row's old listener from firing while its checked
        // state is restored.
        h.b.checkbox.setOnCheckedChangeListener(null)
        h.b.checkbox.isChecked = selected.contains(r.id)
        h.b.checkbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) selected.add(r.id) else selected.remove(r.id)
            onSelectionChanged()
        }

        h.b.tvDate.text = DateUtils.displayShort(r.purchaseDate)
        h.b.tvVendor.text = r.vendor ?: "—"
        h.b.tvPayment.text = if (r.paymentMethod == "company") "Company card" else "Personal card"
        h.b.tvAmount.text = r.amount?.let { CurrencyUtils.format(it, r.currency) } ?: "—"

        when (r.status) {
            "email_sent" -> {
                h.b.tvStatus.text = "Email sent"
                h.b.tvStatus.setBackgroundResource(R.drawable.bg_pill_sent)
                h.b.tvStatus.setTextColor(ContextCompat.getColor(h.b.root.context, R.color.status_sent_fg))
            }
            "email_failed" -> {
                h.b.tvStatus.text = "Email failed"
                h.b.tvStatus.setBackgroundResource(R.drawable.bg_pill_failed)
                h.b.tvStatus.setTextColor(ContextCompat.getColor(h.b.root.context, R.color.status_failed_fg))
            }
            else -> {
                h.b.tvStatus.text = "Not sent"
                h.b.tvStatus.setBackgroundResource(R.drawable.bg_pill_not_sent)
                h.b.tvStatus.setTextColor(ContextCompat.getColor(h.b.root.context, R.color.status_not_sent_fg))
            }
        }

        // A row tap flips the checkbox, so selection changes still go through the checkbox
        // listener.
        h.b.root.setOnClickListener { h.b.checkbox.isChecked = !h.b.checkbox.isChecked }
        h.b.thumb.setOnClickListener { onThumbnailClick(r.id) }

        val ctx = h.b.thumb.context
        val loader = CoilFactory.get(ctx)
        // The placeholder shows while the thumbnail loads and stays if loading fails.
        val req = ImageRequest.Builder(ctx)
            .data(ApiClient.imageUrl(r.id))
            .placeholder(R.drawable.ic_receipt_placeholder)
            .error(R.drawable.ic_receipt_placeholder)
            .target(h.b.thumb)
            .build()
        loader.enqueue(req)
    }

    class VH(val b: ItemReceiptBinding) : RecyclerView.ViewHolder(b.root)
}
