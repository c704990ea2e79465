/*
 * Gives typed access to the activity_login layout: a MaterialButton, an EditText, an ImageView, a
 * CircularProgressIndicator, a RelativeLayout action bar and a TextView under a ConstraintLayout
 * root. Both inflate overloads pass the inflated root to bind. bind looks up six ids and builds
 * the object only when every one is found.
 */
package com.tencent.wagameglobal.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.tencent.wagameglobal.shared.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnLoginWechat;

  @NonNull
  public final EditText etAuthcode;

  @NonNull
  public final ImageView ivLoginLogo;

  @NonNull
  public final CircularProgressIndicator loadingPb;

  @NonNull
  public final RelativeLayout topActionBar;

  @NonNull
  public final TextView tvAuthcodeLogin;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnLoginWechat, @NonNull EditText etAuthcode,
      @NonNull ImageView ivLoginLogo, @NonNull CircularProgressIndicator loadingPb,
      @NonNull RelativeLayout topActionBar, @NonNull TextView tvAuthcodeLogin) {
    this.rootView = rootView;
    this.btnLoginWechat = btnLoginWechat;
    this.etAuthcode = etAuthcode;
    this.ivLoginLogo = ivLoginLogo;
    this.loadingPb = loadingPb;
    this.topActionBar = topActionBar;
    this.tvAuthcodeLogin = tvAuthcodeLogin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is inflated unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the layout's own root for bind. With
    // attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a missing view breaks out with id naming the first absent
    // one in this order. If et_authcode and loadingPb are both missing, only et_authcode is
    // reported.
    missingId: {
      // Several ids here use underscores, as btn_login_wechat does, while the fields use camel
      // case, so a field name and its R.id name differ.
      id = R.id.btn_login_wechat;
      MaterialButton btnLoginWechat = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginWechat == null) {
        break missingId;
      }

      id = R.id.et_authcode;
      EditText etAuthcode = ViewBindings.findChildViewById(rootView, id);
      if (etAuthcode == null) {
        break missingId;
      }

      id = R.id.iv_login_logo;
      ImageView ivLoginLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginLogo == null) {
        break missingId;
      }

      id = R.id.loadingPb;
      // The lookup is typed by assignment, so a view under loadingPb that is not a
      // CircularProgressIndicator throws ClassCastException instead of breaking out.
      CircularProgressIndicator loadingPb = ViewBindings.findChildViewById(rootView, id);
      if (loadingPb == null) {
        break missingId;
      }

      id = R.id.topActionBar;
      RelativeLayout topActionBar = ViewBindings.findChildViewById(rootView, id);
      if (topActionBar == null) {
        break missingId;
      }

      id = R.id.tv_authcode_login;
      TextView tvAuthcodeLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthcodeLogin == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new ActivityLoginBinding((ConstraintLayout) rootView, btnLoginWechat, etAuthcode,
          ivLoginLogo, loadingPb, topActionBar, tvAuthcodeLogin);
    }
    // getResourceName gives the full name of the missing id for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
