/*
 * Exposes the edit-receipt dialog's views as fields, each filled once in the constructor by an id
 * lookup under the ScrollView root. inflate builds the dialog_edit_receipt hierarchy and passes
 * its root to bind, which only wraps it. No listeners or values are set here, so callers supply
 * all behaviour.
 */
package com.example.receipttracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.example.receipttracker.R;

/** View binding for layout dialog_edit_receipt. */
public final class DialogEditReceiptBinding {
  private final ScrollView rootView;
  public final ImageView ivReceipt;
  public final TextView tvDateTime;
  public final Button btnPickDate;
  public final Button btnPickTime;
  /**
   * Unlike the capture screen's binding, no RadioGroup is bound here, so the two payment buttons
   * are reached one by one.
   */
  public final RadioButton rbCompany;
  public final RadioButton rbPersonal;
  public final EditText etAmount;
  public final Spinner spinnerCurrency;
  public final EditText etVendor;
  public final EditText etNote;
  public final Spinner spinnerStatus;
  public final ProgressBar progress;

  private DialogEditReceiptBinding(View rootView) {
    // The cast throws ClassCastException if the layout root is anything but a ScrollView.
    this.rootView = (ScrollView) rootView;
    ivReceipt = rootView.findViewById(R.id.ivReceipt);
    tvDateTime = rootView.findViewById(R.id.tvDateTime);
    btnPickDate = rootView.findViewById(R.id.btnPickDate);
    btnPickTime = rootView.findViewById(R.id.btnPickTime);
    rbCompany = rootView.findViewById(R.id.rbCompany);
    rbPersonal = rootView.findViewById(R.id.rbPersonal);
    etAmount = rootView.findViewById(R.id.etAmount);
    spinnerCurrency = rootView.findViewById(R.id.spinnerCurrency);
    etVendor = rootView.findViewById(R.id.etVendor);
    etNote = rootView.findViewById(R.id.etNote);
    spinnerStatus = rootView.findViewById(R.id.spinnerStatus);
    // findViewById gives null for an id the layout lacks, and the field then stays null because it
    // is final.
    progress = rootView.findViewById(R.id.progress);
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static DialogEditReceiptBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogEditReceiptBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // parent is passed only for its layout params, with attach false, so the root is added by
    // addView below or not at all.
    View root = inflater.inflate(R.layout.dialog_edit_receipt, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static DialogEditReceiptBinding bind(View rootView) {
    return new DialogEditReceiptBinding(rootView);
  }
}
