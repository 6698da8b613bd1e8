/*
 * Binds the registration form in fragment_register: username, two password fields, email, invite
 * and code inputs, the register and back buttons and a progress bar. The constructor resolves each
 * one by id under the ScrollView root, once. The inflate overloads create the hierarchy and hand
 * its root to bind.
 */
package com.example.receipttracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import com.example.receipttracker.R;

/** View binding for layout fragment_register. */
public final class FragmentRegisterBinding {
  private final ScrollView rootView;
  public final EditText etUsername;
  public final EditText etPassword;
  public final EditText etPasswordConfirm;
  public final EditText etEmail;
  public final EditText etInvite;
  /**
   * groupCode is bound as a LinearLayout container, separate from the etCode field, which is found
   * by its own id.
   */
  public final LinearLayout groupCode;
  public final EditText etCode;
  public final Button btnRegister;
  public final ProgressBar progress;
  public final Button btnBackToLogin;

  private FragmentRegisterBinding(View rootView) {
    // The cast throws ClassCastException if the root is not a ScrollView.
    this.rootView = (ScrollView) rootView;
    etUsername = rootView.findViewById(R.id.etUsername);
    etPassword = rootView.findViewById(R.id.etPassword);
    etPasswordConfirm = rootView.findViewById(R.id.etPasswordConfirm);
    etEmail = rootView.findViewById(R.id.etEmail);
    etInvite = rootView.findViewById(R.id.etInvite);
    groupCode = rootView.findViewById(R.id.groupCode);
    etCode = rootView.findViewById(R.id.etCode);
    btnRegister = rootView.findViewById(R.id.btnRegister);
    progress = rootView.findViewById(R.id.progress);
    btnBackToLogin = rootView.findViewById(R.id.btnBackToLogin);
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static FragmentRegisterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is required when attachToParent is true. With a null parent the root's
   * layout attributes are ignored.
   */
  public static FragmentRegisterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_register, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FragmentRegisterBinding bind(View rootView) {
    return new FragmentRegisterBinding(rootView);
  }
}
