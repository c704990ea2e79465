/*
 * Adapts an Audience Network rewarded video to BaseRewardAd. loadAd starts SDK initialization
 * through OverseaLoadAdUtil, and onInitSuccess then calls loadAdAfterInitSuccess. That method
 * builds the request with an inline S2SRewardedVideoAdListener, reward data and an optional bid
 * payload. The listener logs each SDK callback and forwards it as one or more AdEvents to the host
 * listener; its onAdLoaded also records the load time and clears mHasShown. showAd checks the
 * context and isValid before showing, and marks the load as used so it cannot be shown twice.
 */
package com.qq.e.tan.adapter.meta.reward;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;
import com.qq.e.tan.adapter.meta.util.AudienceNetworkInitializeHelper;
import com.qq.e.tan.adapter.util.AdExpirationUtils;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.api.ServerSideVerificationOptions;
import com.qq.e.tan.interfaces.BaseRewardAd;

public class MetaRewardVideoAdAdapter extends BaseRewardAd
    implements OverseaLoadAdUtil.InitCallBack {
  private static final String TAG = "MetaRewardVideoAdAdapter";
  private final AdapterLogger logger =
          new AdapterLogger("Meta", AdapterLogger.AdType.REWARD_VIDEO);
  /**
   * A plain field rather than a proxy, so it is null until setAdListener runs; every forwarding
   * site checks it and drops the event when no listener is set.
   */
  private AdListener mListener;
  private RewardedVideoAd mRewardedVideoAd;

  private String mPosId;
  private String mPayload;
  private boolean mHasShown;
  private long mLoadTime;
  private final String mExt;


  public MetaRewardVideoAdAdapter(Context context, String appId, String posId, String ext) {
      super(context, appId, posId, ext);
      mPosId = posId;
      mExt = ext;
      mRewardedVideoAd = new RewardedVideoAd(context, mPosId);
  }

  @Override
  public void setAdListener(AdListener adListener) {
      mListener = adListener;
  }

  @Override
  public void loadAd() {
      OverseaLoadAdUtil.load(this, AudienceNetworkInitializeHelper.getInstance(), ThrottleUtil.getInstance(mExt, MetaRewardVideoAdAdapter.class));
  }

  private void loadAdAfterInitSuccess() {
      RewardedVideoAd.RewardedVideoAdLoadConfigBuilder builder =
              mRewardedVideoAd.buildLoadAdConfig().withAdListener(
                      new S2SRewardedVideoAdListener() {
                          @Override
                          public void onRewardServerFailed() {
                              Log.e(TAG, "onRewardServerFailed");
                          }

                          @Override
                          public void onRewardServerSuccess() {
                              // The reward event is sent only on server-side confirmation;
                              // onRewardServerFailed only logs, so in that case the host gets no
                              // reward event.
                              logger.logRewardEarned();
                              if (mListener != null) {
                                  mListener.onAdEvent(new AdEvent(104, ""));
                              }
                          }

                          @Override
                          public void onRewardedVideoCompleted() {
                              Log.i(TAG, "onRewardedVideoCompleted");
                              if (mListener != null) {
                                  mListener.onAdEvent(new AdEvent(204));
                              }
                          }

                          @Override
                          public void onRewardedVideoClosed() {
                              logger.logAdClosed();
                              if (mListener != null) {
                                  mListener.onAdEvent(new AdEvent(106));
                              }
                          }

                            @Override
                          public void onError(Ad ad, AdError adError) {
                              int error = adError.getErrorCode();
                              String msg = adError.getErrorMessage();

                              logger.logAdLoadFailed(error, msg);
                              if (mListener != null) {
                                  mListener.onAdEvent(new AdEvent(107, 5004, error, msg));
                              }
                          }

                          @Override
                          public void onAdLoaded(Ad ad) {
                              logger.logAdLoaded();
                              // Load time and shown flag are reset before the identity check, so
                              // they change even when the loaded object is not this adapter's ad.
                              mLoadTime = System.currentTimeMillis();
                              mHasShown = false;
                              if (mListener != null) {
                                  // Success requires the callback's Ad to be the same instance as
                                  // mRewardedVideoAd, which sends events 100 then 201; otherwise a
                                  // failure event is sent with no SDK error code or message.
                                  if (ad == mRewardedVideoAd) {
                                      mListener.onAdEvent(new AdEvent(100));
                                      mListener.onAdEvent(new AdEvent(201));
                                  } else {
                                      mListener.onAdEvent(new AdEvent(107, 5004));
                                  }
                              }
                          }

                          @Override
                          public void onAdClicked(Ad ad) {
                              logger.logAdClicked();
                              if (mListener != null) {
                                  mListener.onAdEvent(new AdEvent(105));
                              }
                          }

                          @Override
                          public void onLoggingImpression(Ad ad) {
                              logger.logAdImpressed();
                              if (mListener != null) {
                                  // Both 102 and 103 come from this single impression callback,
                                  // 102 first.
                                  mListener.onAdEvent(new AdEvent(102));
                                  mListener.onAdEvent(new AdEvent(103));
                              }
                          }
                      })
                  .withFailOnCacheFailureEnabled(true)
                  .withRewardData(new RewardData("YOUR_USER_ID", "YOUR_REWARD", 10));
      String payload = mPayload;
      // Null or empty payload means a non-bidding load; the payload is read once per request, so
      // setPayload must come before initialization succeeds.
      if(!TextUtils.isEmpty(payload)) {
          builder.withBid(payload);
      }
      mRewardedVideoAd.loadAd(builder.build());
  }

  @Override
  public boolean supportVideoCompletion() {
      return true;
  }

  @Override
  public void setVolumeOn(boolean on) {
  }

  @Override
  public void showAd() {
      logger.logAdShowStart();
      // The context check runs before validity, so a missing context is reported even for a valid
      // ad; both failure paths return before mHasShown is set.
      if (getContext() == null) {
          logger.logAdShowFailed("Context is null");
          if (mListener != null) {
              mListener.onAdEvent(
                      new AdEvent(110, null, 7001, "Context is null"));
          }
          return;
      }
      if (!isValid()) {
          logger.logAdShowFailed("The ad is invalid");
          if (mListener != null) {
              mListener.onAdEvent(
                      new AdEvent(110, null, 7000, "The ad is invalid"));
          }
          return;
      }

      // Set before show so isValid turns false for this load; only the next onAdLoaded clears it.
      mHasShown = true;
      mRewardedVideoAd.show();
  }

  // A loaded ad is treated as expired after one hour.
  private boolean isExpired() {
      return AdExpirationUtils.isAdExpired(mLoadTime, 3600000L);
  }

  @Override
  public boolean isValid() {
      // Valid only while the SDK reports the ad loaded and not invalidated, it has not been shown
      // since the last load, and no more than an hour has passed since onAdLoaded.
      return mRewardedVideoAd != null
              && mRewardedVideoAd.isAdLoaded()
              && !mRewardedVideoAd.isAdInvalidated()
              && !mHasShown && !isExpired();
  }

  @Override
  public void onInitSuccess() {
      logger.logInitSuccess();
      loadAdAfterInitSuccess();
  }

  @Override
  public void onInitFail(int error, String msg) {
      logger.logInitFailed(error, msg);
      // Init failure uses the same event as an SDK load error, carrying the init error code and
      // message instead.
      if (mListener != null) {
          mListener.onAdEvent(new AdEvent(107, 5004, error, msg));
      }
  }

  @Override
  public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
  }

  @Override
  public void setPayload(String payload) {
      mPayload = payload;
  }
}
