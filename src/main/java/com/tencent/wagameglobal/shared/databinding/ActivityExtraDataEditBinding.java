/*
 * Gives typed access to the three child views of the activity_extra_data_edit layout: a
 * LinearLayout bottom bar, a RecyclerView and a RelativeLayout action bar under a ConstraintLayout
 * root. Both inflate overloads build the tree and pass its root to bind, which builds the object
 * only when all three ids resolve.
 */
package com.tencent.wagameglobal.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.wagameglobal.shared.R;

public final class ActivityExtraDataEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final RecyclerView rvExtraParams;

  @NonNull
  public final RelativeLayout topActionBar;

  private ActivityExtraDataEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull RecyclerView rvExtraParams,
      @NonNull RelativeLayout topActionBar) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.rvExtraParams = rvExtraParams;
    this.topActionBar = topActionBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExtraDataEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExtraDataEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand so that bind gets the layout's root rather than the parent.
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_extra_data_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExtraDataEditBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run bottomBar, rvExtraParams, topActionBar, and id is set before each. The first
    // missing one in that order is therefore the one named in the exception.
    missingId: {
      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.rvExtraParams;
      RecyclerView rvExtraParams = ViewBindings.findChildViewById(rootView, id);
      if (rvExtraParams == null) {
        break missingId;
      }

      id = R.id.topActionBar;
      RelativeLayout topActionBar = ViewBindings.findChildViewById(rootView, id);
      if (topActionBar == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new ActivityExtraDataEditBinding((ConstraintLayout) rootView, bottomBar, rvExtraParams,
          topActionBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
