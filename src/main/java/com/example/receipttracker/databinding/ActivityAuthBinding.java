/*
 * Wraps the inflated activity_auth layout: the constructor casts the root to FrameLayout and looks
 * up the container once. Both inflate overloads end in bind.
 */
package com.example.receipttracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.example.receipttracker.R;

/** View binding for layout activity_auth. */
public final class ActivityAuthBinding {
  private final FrameLayout rootView;
  public final FrameLayout authContainer;

  private ActivityAuthBinding(View rootView) {
    this.rootView = (FrameLayout) rootView;
    authContainer = rootView.findViewById(R.id.auth_container);
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityAuthBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityAuthBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that the root's layout attributes are resolved, but the view is
    // attached only when asked. With a null parent, as the one-argument overload passes, those
    // attributes are dropped.
    View root = inflater.inflate(R.layout.activity_auth, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static ActivityAuthBinding bind(View rootView) {
    return new ActivityAuthBinding(rootView);
  }
}
