/*
 * Wraps the capture screen's fragment_capture layout, so code reaches its photo, date and time,
 * vendor, amount, currency, payment, note and save widgets through final fields. The constructor
 * casts the root to ScrollView and resolves every field by id once. inflate then bind is the path
 * that creates the layout; bind alone wraps a view inflated elsewhere.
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
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.example.receipttracker.R;

/** View binding for layout fragment_capture. */
public final class FragmentCaptureBinding {
  private final ScrollView rootView;
  public final Button btnTakePhoto;
  public final ImageView imagePreview;
  public final Button btnRetake;
  public final TextView tvDateTime;
  public final Button btnPickDate;
  public final Button btnPickTime;
  public final EditText etVendor;
  public final EditText etAmount;
  public final Spinner spinnerCurrency;
  /**
   * Both the RadioGroup and the two payment buttons are bound, so callers can read the choice from
   * the group's checked id or from a button's checked state.
   */
  public final RadioGroup rgPayment;
  public final RadioButton rbCompany;
  public final RadioButton rbPersonal;
  public final EditText etNote;
  public final Button btnSave;
  public final ProgressBar progress;

  private FragmentCaptureBinding(View rootView) {
    // ClassCastException is thrown here if the layout's root is changed from a ScrollView.
    this.rootView = (ScrollView) rootView;
    btnTakePhoto = rootView.findViewById(R.id.btnTakePhoto);
    imagePreview = rootView.findViewById(R.id.imagePreview);
    btnRetake = rootView.findViewById(R.id.btnRetake);
    tvDateTime = rootView.findViewById(R.id.tvDateTime);
    btnPickDate = rootView.findViewById(R.id.btnPickDate);
    btnPickTime = rootView.findViewById(R.id.btnPickTime);
    etVendor = rootView.findViewById(R.id.etVendor);
    etAmount = rootView.findViewById(R.id.etAmount);
    spinnerCurrency = rootView.findViewById(R.id.spinnerCurrency);
    rgPayment = rootView.findViewById(R.id.rgPayment);
    rbCompany = rootView.findViewById(R.id.rbCompany);
    rbPersonal = rootView.findViewById(R.id.rbPersonal);
    etNote = rootView.findViewById(R.id.etNote);
    btnSave = rootView.findViewById(R.id.btnSave);
    progress = rootView.findViewById(R.id.progress);
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static FragmentCaptureBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentCaptureBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater resolve the root's layout params. false leaves attaching to
    // the next line, which adds the view only when attachToParent is set.
    View root = inflater.inflate(R.layout.fragment_capture, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  /**
   * bind does no checking: a ScrollView from another layout yields a binding whose unmatched
   * fields are null.
   */
  public static FragmentCaptureBinding bind(View rootView) {
    return new FragmentCaptureBinding(rootView);
  }
}
