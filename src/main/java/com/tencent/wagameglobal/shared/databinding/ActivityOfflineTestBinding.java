/*
 * Wraps the offline-test layout and exposes its ConstraintLayout root plus five child views as
 * typed fields. Both inflate overloads end in bind, which looks up every child by id. Only bind
 * calls the private constructor, so a binding exists only when all five views were found.
 * Otherwise the caller gets an exception naming the first id that was missing.
 */
package com.tencent.wagameglobal.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.tencent.wagameglobal.shared.R;
import com.tencent.wagameglobal.view.WeSwitch;

public final class ActivityOfflineTestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnOfflineGameCopy;

  @NonNull
  public final WeSwitch loginStatusSwitch;

  @NonNull
  public final RecyclerView rvOfflineGameList;

  @NonNull
  public final RelativeLayout topActionBar;

  @NonNull
  public final TextView tvEmptyTip;

  private ActivityOfflineTestBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnOfflineGameCopy, @NonNull WeSwitch loginStatusSwitch,
      @NonNull RecyclerView rvOfflineGameList, @NonNull RelativeLayout topActionBar,
      @NonNull TextView tvEmptyTip) {
    this.rootView = rootView;
    this.btnOfflineGameCopy = btnOfflineGameCopy;
    this.loginStatusSwitch = loginStatusSwitch;
    this.rvOfflineGameList = rvOfflineGameList;
    this.topActionBar = topActionBar;
    this.tvEmptyTip = tvEmptyTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOfflineTestBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's XML layout params are not applied and nothing is attached, so
    // the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOfflineTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root instead of parent, which bind
    // needs; parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_offline_test, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOfflineTestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so a break leaves id holding the lookup that
    // failed. Checks run in field order and stop at the first miss: if loginStatusSwitch and
    // tvEmptyTip are both absent, only loginStatusSwitch is reported.
    missingId: {
      id = R.id.btnOfflineGameCopy;
      MaterialButton btnOfflineGameCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnOfflineGameCopy == null) {
        break missingId;
      }

      id = R.id.loginStatusSwitch;
      WeSwitch loginStatusSwitch = ViewBindings.findChildViewById(rootView, id);
      if (loginStatusSwitch == null) {
        break missingId;
      }

      id = R.id.rvOfflineGameList;
      RecyclerView rvOfflineGameList = ViewBindings.findChildViewById(rootView, id);
      if (rvOfflineGameList == null) {
        break missingId;
      }

      id = R.id.topActionBar;
      RelativeLayout topActionBar = ViewBindings.findChildViewById(rootView, id);
      if (topActionBar == null) {
        break missingId;
      }

      id = R.id.tvEmptyTip;
      TextView tvEmptyTip = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTip == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new ActivityOfflineTestBinding((ConstraintLayout) rootView, btnOfflineGameCopy,
          loginStatusSwitch, rvOfflineGameList, topActionBar, tvEmptyTip);
    }
    // Reached only through a break; getResourceName turns the numeric id into its qualified name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
