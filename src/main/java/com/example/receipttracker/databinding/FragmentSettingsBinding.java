/*
 * Holds the settings screen views from fragment_settings: the username and version labels, a
 * currency spinner with its save button, and the logout button, each looked up once by id.
 * Creation goes through inflate, which inflates without attaching and then calls bind.
 */
package com.example.receipttracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.example.receipttracker.R;

/** View binding for layout fragment_settings. */
public final class FragmentSettingsBinding {
  private final LinearLayout rootView;
  public final TextView tvUsername;
  public final Spinner spinnerCurrency;
  public final Button btnSavePrefs;
  public final TextView tvVersion;
  public final Button btnLogout;

  private FragmentSettingsBinding(View rootView) {
    // The cast throws ClassCastException if the layout's root is not a LinearLayout.
    this.rootView = (LinearLayout) rootView;
    tvUsername = rootView.findViewById(R.id.tvUsername);
    spinnerCurrency = rootView.findViewById(R.id.spinnerCurrency);
    btnSavePrefs = rootView.findViewById(R.id.btnSavePrefs);
    tvVersion = rootView.findViewById(R.id.tvVersion);
    btnLogout = rootView.findViewById(R.id.btnLogout);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentSettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating against parent gives the root its layout params. The root is then attached only when
   * attachToParent is true, which needs a non-null parent.
   */
  public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FragmentSettingsBinding bind(View rootView) {
    return new FragmentSettingsBinding(rootView);
  }
}
