/*
 * Binds one receipt row of item_receipt: a selection checkbox, a thumbnail, and text views for
 * vendor, date, payment, amount and status. The row's views are resolved by id once here, so an
 * adapter that keeps this binding does no lookups when it rebinds the row.
 */
package com.example.receipttracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.example.receipttracker.R;

/** View binding for layout item_receipt. */
public final class ItemReceiptBinding {
  private final LinearLayout rootView;
  public final CheckBox checkbox;
  public final ImageView thumb;
  public final TextView tvVendor;
  public final TextView tvDate;
  public final TextView tvPayment;
  public final TextView tvAmount;
  public final TextView tvStatus;

  private ItemReceiptBinding(View rootView) {
    // The cast throws ClassCastException if the row's root is not a LinearLayout.
    this.rootView = (LinearLayout) rootView;
    checkbox = rootView.findViewById(R.id.checkbox);
    thumb = rootView.findViewById(R.id.thumb);
    tvVendor = rootView.findViewById(R.id.tvVendor);
    tvDate = rootView.findViewById(R.id.tvDate);
    tvPayment = rootView.findViewById(R.id.tvPayment);
    tvAmount = rootView.findViewById(R.id.tvAmount);
    tvStatus = rootView.findViewById(R.id.tvStatus);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemReceiptBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With a RecyclerView as parent, attachToParent must be false because RecyclerView adds item
   * views itself. Passing the parent still gives the row its layout params.
   */
  public static ItemReceiptBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_receipt, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ItemReceiptBinding bind(View rootView) {
    return new ItemReceiptBinding(rootView);
  }
}
