/*
 * Gives typed access to the main screen's views. inflate creates the activity_main hierarchy and
 * bind wraps an existing one; either way the constructor resolves the settings button, fragment
 * container and bottom navigation once by id.
 */
package com.example.receipttracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.example.receipttracker.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/** View binding for layout activity_main. */
public final class ActivityMainBinding {
  private final LinearLayout rootView;
  public final Button btnSettings;
  public final FrameLayout fragmentContainer;
  public final BottomNavigationView bottomNav;

  private ActivityMainBinding(View rootView) {
    // The cast throws ClassCastException if the layout's root is not a LinearLayout.
    this.rootView = (LinearLayout) rootView;
    btnSettings = rootView.findViewById(R.id.btnSettings);
    fragmentContainer = rootView.findViewById(R.id.fragment_container);
    bottomNav = rootView.findViewById(R.id.bottomNav);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // attachToParent true needs a non-null parent. The one-argument inflate passes false and
    // leaves attaching to the caller, as MainActivity does with setContentView.
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ActivityMainBinding bind(View rootView) {
    return new ActivityMainBinding(rootView);
  }
}
