/*
 * Binds the fragment_list layout for the receipts screen. The selection count, four action
 * buttons, swipe-refresh wrapper, RecyclerView and empty label are looked up once in the
 * constructor and kept in final fields. inflate creates the views and bind wraps them;
 * ListFragment holds the binding only while its view exists.
 */
package com.example.receipttracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.example.receipttracker.R;

/** View binding for layout fragment_list. */
public final class FragmentListBinding {
  private final LinearLayout rootView;
  public final TextView tvSelected;
  public final Button btnSelectAll;
  public final Button btnEdit;
  public final Button btnDelete;
  public final Button btnEmail;
  /**
   * ListFragment sets this SwipeRefreshLayout's refreshing state at the start of each load and
   * clears it when the load ends.
   */
  public final SwipeRefreshLayout swipe;
  public final RecyclerView recycler;
  /**
   * ListFragment makes this visible only when a successful load returns no receipts.
   */
  public final TextView empty;

  private FragmentListBinding(View rootView) {
    // The cast fails with ClassCastException if the root is not a LinearLayout.
    this.rootView = (LinearLayout) rootView;
    tvSelected = rootView.findViewById(R.id.tvSelected);
    btnSelectAll = rootView.findViewById(R.id.btnSelectAll);
    btnEdit = rootView.findViewById(R.id.btnEdit);
    btnDelete = rootView.findViewById(R.id.btnDelete);
    btnEmail = rootView.findViewById(R.id.btnEmail);
    swipe = rootView.findViewById(R.id.swipe);
    recycler = rootView.findViewById(R.id.recycler);
    empty = rootView.findViewById(R.id.empty);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The row is inflated against parent for its layout params and added to parent only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_list, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }

  public static FragmentListBinding bind(View rootView) {
    return new FragmentListBinding(rootView);
  }
}
