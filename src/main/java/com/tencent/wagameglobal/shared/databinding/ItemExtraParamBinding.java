/*
 * Binds a LinearLayout holding two EditText fields and an ImageButton. An inflate overload builds
 * the tree, optionally adds it to a parent, then calls bind. bind checks all three children by id
 * before constructing the binding. A missing child ends with an exception naming its id, so
 * callers never get a binding with a null field.
 */
package com.tencent.wagameglobal.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.wagameglobal.shared.R;

public final class ItemExtraParamBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDeleteParam;

  @NonNull
  public final EditText etParamKey;

  @NonNull
  public final EditText etParamValue;

  private ItemExtraParamBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnDeleteParam, @NonNull EditText etParamKey,
      @NonNull EditText etParamValue) {
    this.rootView = rootView;
    this.btnDeleteParam = btnDeleteParam;
    this.etParamKey = etParamKey;
    this.etParamValue = etParamValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExtraParamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExtraParamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps inflate returning the layout root instead of parent, while parent still supplies
    // layout params for the root.
    View root = inflater.inflate(R.layout.item_extra_param, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExtraParamBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run btnDeleteParam, etParamKey, then etParamValue; id always holds the current one.
    // If etParamKey is absent, the break skips etParamValue and the message names etParamKey.
    missingId: {
      id = R.id.btnDeleteParam;
      ImageButton btnDeleteParam = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteParam == null) {
        break missingId;
      }

      id = R.id.etParamKey;
      EditText etParamKey = ViewBindings.findChildViewById(rootView, id);
      if (etParamKey == null) {
        break missingId;
      }

      id = R.id.etParamValue;
      EditText etParamValue = ViewBindings.findChildViewById(rootView, id);
      if (etParamValue == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ItemExtraParamBinding((LinearLayout) rootView, btnDeleteParam, etParamKey,
          etParamValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
