/*
 * Adapts an Audience Network interstitial to BaseInterstitialAd. loadAd starts SDK initialization
 * through OverseaLoadAdUtil, and onInitSuccess then issues the load, adding the stored payload as
 * a bid when it is present. The InterstitialAdListener callbacks are logged and forwarded as
 * AdEvents. Whether the ad can be shown is tracked by mLoadTime and mHasShown: onAdLoaded resets
 * them and showAd sets the flag. isValid combines them with the SDK's own loaded and invalidated
 * state, so showAd can show each load at most once.
 */
package com.qq.e.tan.adapter.meta.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.qq.e.tan.adapter.meta.util.AudienceNetworkInitializeHelper;
import com.qq.e.tan.adapter.util.AdExpirationUtils;
import com.qq.e.tan.adapter.util.AdListenerProxy;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseInterstitialAd;

public class MetaInterstitialAdAdapter extends BaseInterstitialAd
  implements OverseaLoadAdUtil.InitCallBack, InterstitialAdListener {
  private static final String TAG = "MetaInterstitialAdAdapter";
  private final AdapterLogger logger =
          new AdapterLogger("Meta", AdapterLogger.AdType.INTERSTITIAL);
  private final AdListenerProxy mListener = new AdListenerProxy();

  private final InterstitialAd mInterstitialAd;
  private String mPosId;
  private String mPayload;
  /**
   * Set just before show and cleared only by onAdLoaded, so a second showAd on the same load fails
   * validation instead of showing again.
   */
  private boolean mHasShown;
  private final String mExt;
  /**
   * Wall-clock time of the last successful load in ms; it stays 0 until onAdLoaded, which is
   * harmless because isValid first requires the SDK to report the ad loaded.
   */
  private long mLoadTime;

  public MetaInterstitialAdAdapter(Context context, String appId, String posId, String ext) {
      super(context, appId, posId, ext);
      mPosId = posId;
      mInterstitialAd = new InterstitialAd(context, mPosId);
      mExt = ext;
  }

  @Override
  public void onInitSuccess() {
      logger.logInitSuccess();
      InterstitialAd.InterstitialAdLoadConfigBuilder builder = mInterstitialAd
              .buildLoadAdConfig()
              .withAdListener(this);
      String Payload = mPayload;
      if(!TextUtils.isEmpty(Payload)) {
          builder.withBid(mPayload);
      }
      mInterstitialAd.loadAd(builder.build());
  }

  @Override
  public void onInitFail(int error, String msg) {
      logger.logInitFailed(error, msg);
      mListener.onAdEvent(new AdEvent(107, 5004, error, msg));
  }

  @Override
  public void setAdListener(AdListener listener) {
      mListener.setListener(listener);
  }

  @Override
  public void loadAd() {
      OverseaLoadAdUtil.load(this, AudienceNetworkInitializeHelper.getInstance(), ThrottleUtil.getInstance(mExt, MetaInterstitialAdAdapter.class));
  }

  @Override
  public void showAd(Activity activity) {
      logger.logAdShowStart();
      // An ad that was never loaded, was invalidated by the SDK, was already shown or is more than
      // an hour old produces a failure event and returns without touching mHasShown. Example:
      // loaded at t and shown at t+3,700,000 ms, past the 3,600,000 ms window, so this branch is
      // taken.
      if (!isValid()) {
          logger.logAdShowFailed("The ad is invalid");
          mListener.onAdEvent(
                  new AdEvent(110, null, 7000, "The ad is invalid"));
          return;
      }

      // Marked before calling show so validity flips at once, even if the display callback arrives
      // later or never.
      mHasShown = true;
      mInterstitialAd.show();
  }

  @Override
  public void onInterstitialDisplayed(Ad ad) {
      logger.logAdShown();
      mListener.onAdEvent(new AdEvent(102));
  }

  @Override
  public void onInterstitialDismissed(Ad ad) {
      logger.logAdClosed();
      mListener.onAdEvent(new AdEvent(106));
  }

  @Override
  public void onError(Ad ad, AdError adError) {
      int error = adError.getErrorCode();
      String msg = adError.getErrorMessage();

      logger.logAdLoadFailed(error, msg);
      mListener.onAdEvent(
              new AdEvent(
                      107, 5004, error, msg));
  }

  @Override
  public void onAdLoaded(Ad ad) {
      logger.logAdLoaded();
      // Starts the one-hour validity window and clears the shown flag for this fresh load.
      mLoadTime = System.currentTimeMillis();
      mHasShown = false;
      mListener.onAdEvent(new AdEvent(100));
  }

  @Override
  public void onAdClicked(Ad ad) {
      logger.logAdClicked();
      mListener.onAdEvent(new AdEvent(105));
  }

  @Override
  public void onLoggingImpression(Ad ad) {
      logger.logAdImpressed();
      mListener.onAdEvent(new AdEvent(103));
  }

  // A loaded ad is treated as expired after one hour.
  private boolean isExpired() {
      return AdExpirationUtils.isAdExpired(mLoadTime, 3600000L);
  }

  @Override
  public boolean isValid() {
      return mInterstitialAd != null && mInterstitialAd.isAdLoaded()
              && !mInterstitialAd.isAdInvalidated() && !mHasShown && !isExpired();
  }

  @Override
  public void setPayload(String payload) {
      mPayload = payload;
  }
}
