/*
 * Binds the overlay layout, whose LinearLayout root is also exposed as main, plus three children:
 * a LinearLayout, a TextView and a plain View. Each inflate overload builds the tree and passes it
 * to bind. bind resolves each child by id and throws, naming the first missing one, so a returned
 * binding has every field set.
 */
package com.tencent.wagameglobal.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.wagameglobal.shared.R;

public final class ActivityOverlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final LinearLayout opaqueView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final View transparentView;

  private ActivityOverlayBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout main,
      @NonNull LinearLayout opaqueView, @NonNull TextView textView,
      @NonNull View transparentView) {
    this.rootView = rootView;
    this.main = main;
    this.opaqueView = opaqueView;
    this.textView = textView;
    this.transparentView = transparentView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root itself comes back for bind; a true attachToParent
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOverlayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // main is the root itself, not a searched child, so main and getRoot() return the same
      // object and no missing-id check covers it. A root that is not a LinearLayout fails this
      // cast with ClassCastException.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.opaque_view;
      LinearLayout opaqueView = ViewBindings.findChildViewById(rootView, id);
      if (opaqueView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.transparent_view;
      // Typed as plain View, so a view of any class carrying this id passes the lookup.
      View transparentView = ViewBindings.findChildViewById(rootView, id);
      if (transparentView == null) {
        break missingId;
      }

      return new ActivityOverlayBinding((LinearLayout) rootView, main, opaqueView, textView,
          transparentView);
    }
    // Only a break reaches here: with opaque_view found but textView absent, id is R.id.textView
    // and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
