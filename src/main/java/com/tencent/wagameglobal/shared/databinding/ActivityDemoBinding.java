/*
 * Gives typed access to the views of the activity_demo layout through eighteen public fields, from
 * plain View dividers to a WeSwitch, a RecyclerView and two AppCompatEditText inputs. Both inflate
 * overloads build the tree and pass its root to bind. bind makes seventeen id lookups and builds
 * the object only when every one returns a view. The remaining field, main, is the root itself, so
 * main and getRoot return the same object.
 */
package com.tencent.wagameglobal.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.wagameglobal.shared.R;
import com.tencent.wagameglobal.view.WeSwitch;

public final class ActivityDemoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout adminLayout;

  /**
   * Typed as plain View, so a view of any class under this id binds. Only the typed fields reject
   * a mismatched class, with a ClassCastException at the assignment in bind.
   */
  @NonNull
  public final View adminLayoutDivider;

  @NonNull
  public final Button btnDownloadCommlib;

  @NonNull
  public final Button btnLaunchGame;

  @NonNull
  public final ConstraintLayout chooseEnvLayout;

  @NonNull
  public final LinearLayout edInputLayout;

  @NonNull
  public final LinearLayout edInputLayoutBasic;

  @NonNull
  public final View envDivider;

  @NonNull
  public final WeSwitch envSwitch;

  @NonNull
  public final AppCompatEditText etCommLibDownload;

  @NonNull
  public final AppCompatEditText etGameId;

  @NonNull
  public final ImageButton ibMore;

  /**
   * Not looked up by id: bind fills it by casting the root, so it aliases rootView.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final RecyclerView rvGameList;

  @NonNull
  public final RelativeLayout topActionBar;

  @NonNull
  public final TextView tvEmptyTip;

  @NonNull
  public final TextView tvEnvIp;

  @NonNull
  public final TextView tvEnvShow;

  /**
   * Private, and bind is its only caller. bind passes each argument only after confirming it
   * non-null, which the NonNull marks rely on.
   */
  private ActivityDemoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout adminLayout, @NonNull View adminLayoutDivider,
      @NonNull Button btnDownloadCommlib, @NonNull Button btnLaunchGame,
      @NonNull ConstraintLayout chooseEnvLayout, @NonNull LinearLayout edInputLayout,
      @NonNull LinearLayout edInputLayoutBasic, @NonNull View envDivider,
      @NonNull WeSwitch envSwitch, @NonNull AppCompatEditText etCommLibDownload,
      @NonNull AppCompatEditText etGameId, @NonNull ImageButton ibMore,
      @NonNull ConstraintLayout main, @NonNull RecyclerView rvGameList,
      @NonNull RelativeLayout topActionBar, @NonNull TextView tvEmptyTip, @NonNull TextView tvEnvIp,
      @NonNull TextView tvEnvShow) {
    this.rootView = rootView;
    this.adminLayout = adminLayout;
    this.adminLayoutDivider = adminLayoutDivider;
    this.btnDownloadCommlib = btnDownloadCommlib;
    this.btnLaunchGame = btnLaunchGame;
    this.chooseEnvLayout = chooseEnvLayout;
    this.edInputLayout = edInputLayout;
    this.edInputLayoutBasic = edInputLayoutBasic;
    this.envDivider = envDivider;
    this.envSwitch = envSwitch;
    this.etCommLibDownload = etCommLibDownload;
    this.etGameId = etGameId;
    this.ibMore = ibMore;
    this.main = main;
    this.rvGameList = rvGameList;
    this.topActionBar = topActionBar;
    this.tvEmptyTip = tvEmptyTip;
    this.tvEnvIp = tvEnvIp;
    this.tvEnvShow = tvEnvShow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDemoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without parent layout params and left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching by hand keeps root as the layout's own
    // root, since inflating with attach true would return the parent. attachToParent true needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_demo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDemoBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so breaking out leaves it on the first missing view in
    // this order. If both etGameId and tvEnvShow are absent, only etGameId is named.
    missingId: {
      id = R.id.adminLayout;
      ConstraintLayout adminLayout = ViewBindings.findChildViewById(rootView, id);
      if (adminLayout == null) {
        break missingId;
      }

      id = R.id.adminLayoutDivider;
      View adminLayoutDivider = ViewBindings.findChildViewById(rootView, id);
      if (adminLayoutDivider == null) {
        break missingId;
      }

      id = R.id.btnDownloadCommlib;
      Button btnDownloadCommlib = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadCommlib == null) {
        break missingId;
      }

      id = R.id.btnLaunchGame;
      Button btnLaunchGame = ViewBindings.findChildViewById(rootView, id);
      if (btnLaunchGame == null) {
        break missingId;
      }

      id = R.id.chooseEnvLayout;
      ConstraintLayout chooseEnvLayout = ViewBindings.findChildViewById(rootView, id);
      if (chooseEnvLayout == null) {
        break missingId;
      }

      id = R.id.edInputLayout;
      LinearLayout edInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (edInputLayout == null) {
        break missingId;
      }

      id = R.id.edInputLayoutBasic;
      LinearLayout edInputLayoutBasic = ViewBindings.findChildViewById(rootView, id);
      if (edInputLayoutBasic == null) {
        break missingId;
      }

      id = R.id.envDivider;
      View envDivider = ViewBindings.findChildViewById(rootView, id);
      if (envDivider == null) {
        break missingId;
      }

      id = R.id.envSwitch;
      // findChildViewById is generic, so a view under this id that is not a WeSwitch fails with
      // ClassCastException here rather than returning null.
      WeSwitch envSwitch = ViewBindings.findChildViewById(rootView, id);
      if (envSwitch == null) {
        break missingId;
      }

      id = R.id.etCommLibDownload;
      AppCompatEditText etCommLibDownload = ViewBindings.findChildViewById(rootView, id);
      if (etCommLibDownload == null) {
        break missingId;
      }

      id = R.id.etGameId;
      AppCompatEditText etGameId = ViewBindings.findChildViewById(rootView, id);
      if (etGameId == null) {
        break missingId;
      }

      id = R.id.ibMore;
      ImageButton ibMore = ViewBindings.findChildViewById(rootView, id);
      if (ibMore == null) {
        break missingId;
      }

      // main needs no lookup or null check because it is the root passed in. The cast throws
      // ClassCastException when bind receives a root that is not a ConstraintLayout, before the
      // remaining lookups run.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.rvGameList;
      RecyclerView rvGameList = ViewBindings.findChildViewById(rootView, id);
      if (rvGameList == null) {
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

      id = R.id.tvEnvIp;
      TextView tvEnvIp = ViewBindings.findChildViewById(rootView, id);
      if (tvEnvIp == null) {
        break missingId;
      }

      id = R.id.tvEnvShow;
      TextView tvEnvShow = ViewBindings.findChildViewById(rootView, id);
      if (tvEnvShow == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned a view.
      return new ActivityDemoBinding((ConstraintLayout) rootView, adminLayout, adminLayoutDivider,
          btnDownloadCommlib, btnLaunchGame, chooseEnvLayout, edInputLayout, edInputLayoutBasic,
          envDivider, envSwitch, etCommLibDownload, etGameId, ibMore, main, rvGameList, topActionBar,
          tvEmptyTip, tvEnvIp, tvEnvShow);
    }
    // Builds the message from the full resource name of the first missing id and raises it as a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
