/*
 * Binds a layout whose ConstraintLayout root holds a plain View and two ImageButtons, exposed as
 * typed fields. Each inflate overload builds the tree, optionally attaches it to parent, then
 * calls bind. bind resolves dividerLine, ibClose and ibMore by id and constructs the binding only
 * if all three are found. Otherwise it throws with the first missing id's resource name.
 */
package com.tencent.wagameglobal.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.wagameglobal.shared.R;

public final class MinigameCustomTopbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final ImageButton ibClose;

  @NonNull
  public final ImageButton ibMore;

  private MinigameCustomTopbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerLine, @NonNull ImageButton ibClose, @NonNull ImageButton ibMore) {
    this.rootView = rootView;
    this.dividerLine = dividerLine;
    this.ibClose = ibClose;
    this.ibMore = ibMore;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MinigameCustomTopbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MinigameCustomTopbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False returns the root instead of parent, so bind receives the ConstraintLayout.
    View root = inflater.inflate(R.layout.minigame_custom_topbar, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MinigameCustomTopbarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.dividerLine;
      // Typed as plain View, so any view with this id satisfies the check.
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.ibClose;
      ImageButton ibClose = ViewBindings.findChildViewById(rootView, id);
      if (ibClose == null) {
        break missingId;
      }

      id = R.id.ibMore;
      ImageButton ibMore = ViewBindings.findChildViewById(rootView, id);
      if (ibMore == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new MinigameCustomTopbarBinding((ConstraintLayout) rootView, dividerLine, ibClose,
          ibMore);
    }
    // Only reached through a break: with dividerLine found and ibClose absent, id is R.id.ibClose
    // and ibMore is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
