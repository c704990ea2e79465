/*
 * Gives typed access to the activity_global_language layout: two buttons, a LinearLayout, a
 * ScrollView, a TextView and a RelativeLayout action bar, plus the ConstraintLayout root, which is
 * also stored as main. Both inflate overloads pass the inflated root to bind. bind looks up six
 * ids and builds the object only when all six are found.
 */
package com.tencent.wagameglobal.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.wagameglobal.shared.R;

public final class ActivityGlobalLanguageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnExportFile;

  @NonNull
  public final Button btnLanguageDetect;

  @NonNull
  public final LinearLayout buttonContainer;

  /**
   * Same object as the root; bind fills it by cast, not by id.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final RelativeLayout topActionBar;

  @NonNull
  public final TextView tvContent;

  private ActivityGlobalLanguageBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnExportFile, @NonNull Button btnLanguageDetect,
      @NonNull LinearLayout buttonContainer, @NonNull ConstraintLayout main,
      @NonNull ScrollView scrollView, @NonNull RelativeLayout topActionBar,
      @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.btnExportFile = btnExportFile;
    this.btnLanguageDetect = btnLanguageDetect;
    this.buttonContainer = buttonContainer;
    this.main = main;
    this.scrollView = scrollView;
    this.topActionBar = topActionBar;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGlobalLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is inflated unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGlobalLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root while attach stays false,
    // so bind receives the layout's root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_global_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGlobalLanguageBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so the break leaves it on the first missing view in
    // order. With btnLanguageDetect and tvContent both gone, the exception names
    // btnLanguageDetect.
    missingId: {
      id = R.id.btnExportFile;
      Button btnExportFile = ViewBindings.findChildViewById(rootView, id);
      if (btnExportFile == null) {
        break missingId;
      }

      id = R.id.btnLanguageDetect;
      Button btnLanguageDetect = ViewBindings.findChildViewById(rootView, id);
      if (btnLanguageDetect == null) {
        break missingId;
      }

      id = R.id.buttonContainer;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      // Cast rather than looked up, so it can never be reported missing. A root that is not a
      // ConstraintLayout throws ClassCastException here, before the remaining lookups run.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.topActionBar;
      RelativeLayout topActionBar = ViewBindings.findChildViewById(rootView, id);
      if (topActionBar == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // Reached only when all six lookups found a view.
      return new ActivityGlobalLanguageBinding((ConstraintLayout) rootView, btnExportFile,
          btnLanguageDetect, buttonContainer, main, scrollView, topActionBar, tvContent);
    }
    // The full resource name of the missing id becomes the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
