/*
 * Makes the login layout's two input fields, three buttons and progress bar available as typed
 * fields, resolved by id once when the binding is built. LoginFragment inflates it in onCreateView
 * and reads it through a nullable holder that it clears in onDestroyView.
 */
package com.example.receipttracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.example.receipttracker.R;

/** View binding for layout fragment_login. */
public final class FragmentLoginBinding {
  private final LinearLayout rootView;
  public final EditText etUsername;
  public final EditText etPassword;
  public final Button btnLogin;
  /**
   * LoginFragment shows this bar while a login request runs and hides it when the request ends.
   */
  public final ProgressBar progress;
  public final Button btnGoToRegister;
  public final Button btnForgotPassword;

  private FragmentLoginBinding(View rootView) {
    // The cast throws ClassCastException unless the layout root is a LinearLayout.
    this.rootView = (LinearLayout) rootView;
    etUsername = rootView.findViewById(R.id.etUsername);
    etPassword = rootView.findViewById(R.id.etPassword);
    btnLogin = rootView.findViewById(R.id.btnLogin);
    progress = rootView.findViewById(R.id.progress);
    btnGoToRegister = rootView.findViewById(R.id.btnGoToRegister);
    btnForgotPassword = rootView.findViewById(R.id.btnForgotPassword);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentLoginBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is false, as in LoginFragment, the fragment system adds the root returned
   * from onCreateView.
   */
  public static FragmentLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FragmentLoginBinding bind(View rootView) {
    return new FragmentLoginBinding(rootView);
  }
}
