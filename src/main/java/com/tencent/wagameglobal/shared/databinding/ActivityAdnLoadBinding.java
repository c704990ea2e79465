/*
 * Gives typed access to the views of the activity_adn_load layout: a LinearLayout banner container
 * and four buttons under a LinearLayout root. Both inflate overloads build the view tree and pass
 * its root to bind. bind finds each child by id and builds the object only when all five exist.
 */
package com.tencent.wagameglobal.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.wagameglobal.shared.R;

public final class ActivityAdnLoadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bannerContainer;

  @NonNull
  public final Button btnLoadBanner;

  @NonNull
  public final Button btnShowAd;

  @NonNull
  public final Button btnShowBanner;

  @NonNull
  public final Button btnToponTest;

  private ActivityAdnLoadBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bannerContainer, @NonNull Button btnLoadBanner,
      @NonNull Button btnShowAd, @NonNull Button btnShowBanner, @NonNull Button btnToponTest) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.btnLoadBanner = btnLoadBanner;
    this.btnShowAd = btnShowAd;
    this.btnShowBanner = btnShowBanner;
    this.btnToponTest = btnToponTest;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdnLoadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdnLoadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching by hand below keeps root as the
    // layout's own root, since inflating with attach true would return the parent instead.
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_adn_load, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdnLoadBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a null result breaks out with id naming the first missing
    // view in this order. If bannerContainer and btnShowAd are both absent, only bannerContainer
    // is reported.
    missingId: {
      id = R.id.bannerContainer;
      LinearLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.btnLoadBanner;
      Button btnLoadBanner = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadBanner == null) {
        break missingId;
      }

      id = R.id.btnShowAd;
      Button btnShowAd = ViewBindings.findChildViewById(rootView, id);
      if (btnShowAd == null) {
        break missingId;
      }

      id = R.id.btnShowBanner;
      Button btnShowBanner = ViewBindings.findChildViewById(rootView, id);
      if (btnShowBanner == null) {
        break missingId;
      }

      id = R.id.btnToponTest;
      Button btnToponTest = ViewBindings.findChildViewById(rootView, id);
      if (btnToponTest == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new ActivityAdnLoadBinding((LinearLayout) rootView, bannerContainer, btnLoadBanner,
          btnShowAd, btnShowBanner, btnToponTest);
    }
    // getResourceName turns the int id into its full package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
