/*
 * Binds the admin screen's layout, R.layout.activity_admin, to typed fields so callers do not have
 * to look up each view by id. Both inflate overloads funnel into bind, which finds every required
 * child view, resolves the root itself as the main layout and hands all of them to the private
 * constructor. If any child is absent, bind stops at the first missing one and throws with that
 * view's resource name. The resulting object only holds references to views in the inflated tree,
 * and getRoot exposes the top of that tree for setContentView or for adding to a parent.
 */
package com.tencent.wagameglobal.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.tencent.wagameglobal.shared.R;

/**
 * Suppresses unused-member warnings, since screens may read only some of the many public view
 * fields.
 */
@SuppressWarnings("UnusedDeclaration")
public final class ActivityAdminBinding implements ViewBinding {
  /**
   * The object returned by getRoot; bind passes the same root view here and as main, so both
   * fields refer to one ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final ConstraintLayout adminTestEntryLayout;

  public final ConstraintLayout adnTestEntryLayout;

  public final ConstraintLayout autoTestEntryLayout;

  public final ConstraintLayout chooseAdPlatformLayout;

  /**
   * Typed as a plain View because bind needs nothing more specific for the divider_version id than
   * something it can place in the layout.
   */
  public final View dividerVersion;

  public final ConstraintLayout extraDataEditEntryLayout;

  public final ConstraintLayout gameListTestEntryLayout;

  public final ImageView ivAdPlatformArrow;

  public final ImageView ivApiTestArrow;

  public final ImageView ivAutoTestArrow;

  public final ImageView ivExtraDataArrow;

  public final ImageView ivMultiLanguageArrow;

  public final ImageView ivUploadArrow;

  public final ConstraintLayout languageTestEntryLayout;

  /**
   * Bound from the loadingPb id as a Material CircularProgressIndicator; if the layout declares
   * another view class under that id, bind fails with a ClassCastException.
   */
  public final CircularProgressIndicator loadingPb;

  /**
   * Not looked up by id in bind; it is the root view cast to ConstraintLayout, so it is the same
   * object that getRoot returns.
   */
  public final ConstraintLayout main;

  public final ConstraintLayout offlineTestEntryLayout;

  public final ConstraintLayout testLayout;

  public final RelativeLayout topActionBar;

  public final TextView tvAdPlatformShow;

  public final AppCompatTextView tvApiTest;

  /**
   * Bound to R.id.tv_app_version, while tvAppVersion1 below is bound to R.id.tvAppVersion; check
   * the bind lookups before using either one.
   */
  public final AppCompatTextView tvAppVersion;

  public final AppCompatTextView tvAppVersion1;

  public final AppCompatTextView tvAutoTest;

  public final AppCompatTextView tvFeedback;

  public final TextView tvIlinkId;

  public final TextView tvMultiLanguage;

  /**
   * Bound to R.id.tvSdkVersion, while tvSdkVersion1 is bound to R.id.tv_sdk_version, the reverse
   * of the app-version pairing above.
   */
  public final AppCompatTextView tvSdkVersion;

  public final AppCompatTextView tvSdkVersion1;

  public final AppCompatTextView tvTestEntry;

  public final TextView tvUploadLog;

  public final AppCompatTextView tvVersion;

  public final ConstraintLayout uploadLogLayout;

  public final ConstraintLayout versionLayout;

  /**
   * Reached only from bind after every lookup has returned non-null, so no field of a constructed
   * binding is null.
   */
  private ActivityAdminBinding(
      ConstraintLayout rootView,
      ConstraintLayout adminTestEntryLayout,
      ConstraintLayout adnTestEntryLayout,
      ConstraintLayout autoTestEntryLayout,
      ConstraintLayout chooseAdPlatformLayout,
      View dividerVersion,
      ConstraintLayout extraDataEditEntryLayout,
      ConstraintLayout gameListTestEntryLayout,
      ImageView ivAdPlatformArrow,
      ImageView ivApiTestArrow,
      ImageView ivAutoTestArrow,
      ImageView ivExtraDataArrow,
      ImageView ivMultiLanguageArrow,
      ImageView ivUploadArrow,
      ConstraintLayout languageTestEntryLayout,
      CircularProgressIndicator loadingPb,
      ConstraintLayout main,
      ConstraintLayout offlineTestEntryLayout,
      ConstraintLayout testLayout,
      RelativeLayout topActionBar,
      TextView tvAdPlatformShow,
      AppCompatTextView tvApiTest,
      AppCompatTextView tvAppVersion,
      AppCompatTextView tvAppVersion1,
      AppCompatTextView tvAutoTest,
      AppCompatTextView tvFeedback,
      TextView tvIlinkId,
      TextView tvMultiLanguage,
      AppCompatTextView tvSdkVersion,
      AppCompatTextView tvSdkVersion1,
      AppCompatTextView tvTestEntry,
      TextView tvUploadLog,
      AppCompatTextView tvVersion,
      ConstraintLayout uploadLogLayout,
      ConstraintLayout versionLayout) {
    this.rootView = rootView;
    this.adminTestEntryLayout = adminTestEntryLayout;
    this.adnTestEntryLayout = adnTestEntryLayout;
    this.autoTestEntryLayout = autoTestEntryLayout;
    this.chooseAdPlatformLayout = chooseAdPlatformLayout;
    this.dividerVersion = dividerVersion;
    this.extraDataEditEntryLayout = extraDataEditEntryLayout;
    this.gameListTestEntryLayout = gameListTestEntryLayout;
    this.ivAdPlatformArrow = ivAdPlatformArrow;
    this.ivApiTestArrow = ivApiTestArrow;
    this.ivAutoTestArrow = ivAutoTestArrow;
    this.ivExtraDataArrow = ivExtraDataArrow;
    this.ivMultiLanguageArrow = ivMultiLanguageArrow;
    this.ivUploadArrow = ivUploadArrow;
    this.languageTestEntryLayout = languageTestEntryLayout;
    this.loadingPb = loadingPb;
    this.main = main;
    this.offlineTestEntryLayout = offlineTestEntryLayout;
    this.testLayout = testLayout;
    this.topActionBar = topActionBar;
    this.tvAdPlatformShow = tvAdPlatformShow;
    this.tvApiTest = tvApiTest;
    this.tvAppVersion = tvAppVersion;
    this.tvAppVersion1 = tvAppVersion1;
    this.tvAutoTest = tvAutoTest;
    this.tvFeedback = tvFeedback;
    this.tvIlinkId = tvIlinkId;
    this.tvMultiLanguage = tvMultiLanguage;
    this.tvSdkVersion = tvSdkVersion;
    this.tvSdkVersion1 = tvSdkVersion1;
    this.tvTestEntry = tvTestEntry;
    this.tvUploadLog = tvUploadLog;
    this.tvVersion = tvVersion;
    this.uploadLogLayout = uploadLogLayout;
    this.versionLayout = versionLayout;
  }

  /**
   * Callers pass this view to setContentView or a container; it is the view that was inflated or
   * given to bind.
   */
  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return this.rootView;
  }


  /**
   * Inflate and bind view.
   *
   * @param inflater layout inflater
   * @return binding of the activity
   */
  @androidx.annotation.NonNull
  public static ActivityAdminBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the root's layout params are not generated from any
    // container, so the caller must supply a place for getRoot later.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate and bind view.
   *
   * @param inflater layout inflater
   * @param parent parent view
   * @param attachToParent whether to attach to parent
   * @return binding of the activity
   */
  @androidx.annotation.NonNull
  public static ActivityAdminBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // the parent without adding the view to it yet.
    android.view.View view = inflater.inflate(R.layout.activity_admin, parent, false);
    // When attachToParent is true, parent must be non-null, because the view is added to it here.
    // The add happens before bind, so it takes place even if bind then throws for a missing view.
    if (attachToParent) {
      parent.addView(view);
    }

    // The overloads share one lookup path: whichever inflate is used, every view is resolved and
    // checked in bind.
    return bind(view);
  }

  /**
   * Bind raw view inflated with {@link #inflate(LayoutInflater)} to
   * {@link ActivityAdminBinding}.
   *
   * @param view raw view inflated with {@link #inflate(LayoutInflater)}
   * @return binding of the activity
   */
  @androidx.annotation.NonNull
  public static ActivityAdminBinding bind(@androidx.annotation.NonNull android.view.View view) {
    // Declared outside the labeled block so it still holds the id that failed after a break, for
    // the error message at the end.
    int id;
    // Each lookup sets id first and then breaks out on null. Falling out of the block therefore
    // always means the view named by id is missing, while a successful pass returns from inside
    // the block.
    missingId: {
      // findChildViewById searches the root's children and not the root itself, which is why the
      // root is taken directly as main further down. Lookups run in this fixed order, and only the
      // first missing view is reported.
      id = R.id.adminTestEntryLayout;
      ConstraintLayout adminTestEntryLayout = ViewBindings.findChildViewById(view, id);
      if (adminTestEntryLayout == null) {
        break missingId;
      }

      id = R.id.adnTestEntryLayout;
      ConstraintLayout adnTestEntryLayout = ViewBindings.findChildViewById(view, id);
      if (adnTestEntryLayout == null) {
        break missingId;
      }

      id = R.id.autoTestEntryLayout;
      ConstraintLayout autoTestEntryLayout = ViewBindings.findChildViewById(view, id);
      if (autoTestEntryLayout == null) {
        break missingId;
      }

      id = R.id.chooseAdPlatformLayout;
      ConstraintLayout chooseAdPlatformLayout = ViewBindings.findChildViewById(view, id);
      if (chooseAdPlatformLayout == null) {
        break missingId;
      }

      // The id is snake_case while the field is camelCase; the field name does not always mirror
      // the id spelling, so match the two through these lookups.
      id = R.id.divider_version;
      View dividerVersion = ViewBindings.findChildViewById(view, id);
      if (dividerVersion == null) {
        break missingId;
      }

      id = R.id.extraDataEditEntryLayout;
      ConstraintLayout extraDataEditEntryLayout = ViewBindings.findChildViewById(view, id);
      if (extraDataEditEntryLayout == null) {
        break missingId;
      }

      id = R.id.gameListTestEntryLayout;
      ConstraintLayout gameListTestEntryLayout = ViewBindings.findChildViewById(view, id);
      if (gameListTestEntryLayout == null) {
        break missingId;
      }

      // The result type comes from the variable's declared type. A view declared in XML with a
      // class that is not an ImageView would fail here with a ClassCastException rather than
      // reaching the missing-id path.
      id = R.id.iv_ad_platform_arrow;
      ImageView ivAdPlatformArrow = ViewBindings.findChildViewById(view, id);
      if (ivAdPlatformArrow == null) {
        break missingId;
      }

      id = R.id.iv_api_test_arrow;
      ImageView ivApiTestArrow = ViewBindings.findChildViewById(view, id);
      if (ivApiTestArrow == null) {
        break missingId;
      }

      id = R.id.iv_auto_test_arrow;
      ImageView ivAutoTestArrow = ViewBindings.findChildViewById(view, id);
      if (ivAutoTestArrow == null) {
        break missingId;
      }

      id = R.id.iv_extra_data_arrow;
      ImageView ivExtraDataArrow = ViewBindings.findChildViewById(view, id);
      if (ivExtraDataArrow == null) {
        break missingId;
      }

      id = R.id.iv_multi_language_arrow;
      ImageView ivMultiLanguageArrow = ViewBindings.findChildViewById(view, id);
      if (ivMultiLanguageArrow == null) {
        break missingId;
      }

      id = R.id.iv_upload_arrow;
      ImageView ivUploadArrow = ViewBindings.findChildViewById(view, id);
      if (ivUploadArrow == null) {
        break missingId;
      }

      id = R.id.languageTestEntryLayout;
      ConstraintLayout languageTestEntryLayout = ViewBindings.findChildViewById(view, id);
      if (languageTestEntryLayout == null) {
        break missingId;
      }

      id = R.id.loadingPb;
      CircularProgressIndicator loadingPb = ViewBindings.findChildViewById(view, id);
      if (loadingPb == null) {
        break missingId;
      }

      // The root view itself is the "main" layout
      ConstraintLayout main = (ConstraintLayout) view;

      id = R.id.offlineTestEntryLayout;
      ConstraintLayout offlineTestEntryLayout = ViewBindings.findChildViewById(view, id);
      if (offlineTestEntryLayout == null) {
        break missingId;
      }

      id = R.id.testLayout;
      ConstraintLayout testLayout = ViewBindings.findChildViewById(view, id);
      if (testLayout == null) {
        break missingId;
      }

      id = R.id.topActionBar;
      RelativeLayout topActionBar = ViewBindings.findChildViewById(view, id);
      if (topActionBar == null) {
        break missingId;
      }

      id = R.id.tvAdPlatformShow;
      TextView tvAdPlatformShow = ViewBindings.findChildViewById(view, id);
      if (tvAdPlatformShow == null) {
        break missingId;
      }

      id = R.id.tv_api_test;
      AppCompatTextView tvApiTest = ViewBindings.findChildViewById(view, id);
      if (tvApiTest == null) {
        break missingId;
      }

      // Example of the crossed naming: the snake_case id tv_app_version fills the field
      // tvAppVersion here, and the camelCase id tvAppVersion fills tvAppVersion1 just below.
      id = R.id.tv_app_version;
      AppCompatTextView tvAppVersion = ViewBindings.findChildViewById(view, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tvAppVersion;
      AppCompatTextView tvAppVersion1 = ViewBindings.findChildViewById(view, id);
      if (tvAppVersion1 == null) {
        break missingId;
      }

      id = R.id.tv_auto_test;
      AppCompatTextView tvAutoTest = ViewBindings.findChildViewById(view, id);
      if (tvAutoTest == null) {
        break missingId;
      }

      id = R.id.tvFeedback;
      AppCompatTextView tvFeedback = ViewBindings.findChildViewById(view, id);
      if (tvFeedback == null) {
        break missingId;
      }

      id = R.id.tvIlinkId;
      TextView tvIlinkId = ViewBindings.findChildViewById(view, id);
      if (tvIlinkId == null) {
        break missingId;
      }

      id = R.id.tvMultiLanguage;
      TextView tvMultiLanguage = ViewBindings.findChildViewById(view, id);
      if (tvMultiLanguage == null) {
        break missingId;
      }

      // Example of the crossed naming: the camelCase id tvSdkVersion fills tvSdkVersion here, and
      // the snake_case id tv_sdk_version fills tvSdkVersion1 below.
      id = R.id.tvSdkVersion;
      AppCompatTextView tvSdkVersion = ViewBindings.findChildViewById(view, id);
      if (tvSdkVersion == null) {
        break missingId;
      }

      id = R.id.tv_sdk_version;
      AppCompatTextView tvSdkVersion1 = ViewBindings.findChildViewById(view, id);
      if (tvSdkVersion1 == null) {
        break missingId;
      }

      id = R.id.tvTestEntry;
      AppCompatTextView tvTestEntry = ViewBindings.findChildViewById(view, id);
      if (tvTestEntry == null) {
        break missingId;
      }

      id = R.id.tv_upload_log;
      TextView tvUploadLog = ViewBindings.findChildViewById(view, id);
      if (tvUploadLog == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      AppCompatTextView tvVersion = ViewBindings.findChildViewById(view, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.uploadLogLayout;
      ConstraintLayout uploadLogLayout = ViewBindings.findChildViewById(view, id);
      if (uploadLogLayout == null) {
        break missingId;
      }

      id = R.id.versionLayout;
      ConstraintLayout versionLayout = ViewBindings.findChildViewById(view, id);
      if (versionLayout == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout again for rootView, so a layout whose top element is
      // another class fails with a ClassCastException, at the earlier cast for main.
      return new ActivityAdminBinding((ConstraintLayout) view, adminTestEntryLayout,
          adnTestEntryLayout, autoTestEntryLayout, chooseAdPlatformLayout, dividerVersion,
          extraDataEditEntryLayout, gameListTestEntryLayout, ivAdPlatformArrow, ivApiTestArrow,
          ivAutoTestArrow, ivExtraDataArrow, ivMultiLanguageArrow, ivUploadArrow,
          languageTestEntryLayout, loadingPb, main, offlineTestEntryLayout, testLayout,
          topActionBar, tvAdPlatformShow, tvApiTest, tvAppVersion, tvAppVersion1, tvAutoTest,
          tvFeedback, tvIlinkId, tvMultiLanguage, tvSdkVersion, tvSdkVersion1, tvTestEntry,
          tvUploadLog, tvVersion, uploadLogLayout, versionLayout);
    }
    // Turns the numeric id into its full resource name, so the exception names the view. For
    // example, if only adnTestEntryLayout is absent, id still holds R.id.adnTestEntryLayout and
    // that entry's name is reported.
    String missingId = view.getResources().getResourceName(id);
    // Failing here makes a layout that lacks a required view fail during binding instead of
    // leaving a null field for the screen to hit later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
