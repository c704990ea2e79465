/*
 * Loads and shows a full-screen interstitial in two phases. loadAd passes this adapter to
 * OverseaLoadAdUtil as its init callback, onInitSuccess runs InterstitialAd.load, and showAd later
 * displays the stored ad. The fields mInterstitialAd, mLoadTime and mHasShown are set on load,
 * checked by isValid and cleared on dismissal or on a failed show. This makes showAd work only
 * after a successful load, and only once per loaded ad. Each outcome is logged and, when a
 * listener is set, reported as an AdEvent.
 */
package com.qq.e.tan.adapter.admob.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.qq.e.tan.adapter.admob.util.AdmobManager;
import com.qq.e.tan.adapter.util.AdExpirationUtils;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseInterstitialAd;

/**
 * 插屏广告
 */
public class AdMobInterstitialAdAdapter extends BaseInterstitialAd implements OverseaLoadAdUtil.InitCallBack {
    private static final String TAG = "AdMobInterstitialAdAdapter";
    private final String mExt;
    private final AdapterLogger logger = new AdapterLogger("AdMob", AdapterLogger.AdType.INTERSTITIAL);
    protected String mPosId;
    protected AdListener mListener;
    protected FullScreenContentCallback mFullScreenContentCallback;
    /**
     * Holds the latest successfully loaded ad. It is null before any load, after a failed load,
     * after dismissal and after a failed show.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Wall-clock milliseconds of the latest successful load. It stays 0 until then, which is
     * harmless because isValid tests for a null ad first.
     */
    private long mLoadTime;
    /**
     * Marks the held ad as used from the moment showAd starts it. A second showAd call is
     * therefore rejected even while the first ad is still on screen.
     */
    private boolean mHasShown;

    public AdMobInterstitialAdAdapter(Context context, String sdkAppId, String posId, String ext) {
        super(context, sdkAppId, posId, ext);
        this.mPosId = posId;
        this.mExt = ext;
    }

    @Override
    public void setAdListener(AdListener adListener) {
        this.mListener = adListener;
    }

    @Override
    public void loadAd() {
        OverseaLoadAdUtil.load(this, AdmobManager.getInstance(), ThrottleUtil.getInstance(mExt, AdMobInterstitialAdAdapter.class));
    }

    /**
     * 第三方 sdk 初始化完成后加载广告
     */
    protected void loadAdAfterInitSuccess() {
        Context context = getContext();
        // Without a context the request never reaches the SDK, and the listener gets a load
        // failure with code -2.
        if (context != null) {
            InterstitialAd.load(context, mPosId, AdmobManager.getAdRequest(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    logger.logAdLoaded();
                    // Storing the ad, stamping the time and clearing mHasShown together let a
                    // reload make isValid true again and restart the one-hour window.
                    mInterstitialAd = interstitialAd;
                    mLoadTime = System.currentTimeMillis();
                    mHasShown = false;
                    if (mListener != null) {
                        mListener.onAdEvent(new AdEvent(100));
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    int errorCode = error.getCode();
                    String errorMessage = error.getMessage();
                    logger.logAdLoadFailed(errorCode, errorMessage);
                    // A failed reload also drops any earlier ad, so isValid becomes false even if
                    // an older, unexpired ad had been held.
                    mInterstitialAd = null;
                    if (mListener != null) {
                        mListener.onAdEvent(new AdEvent(107, 5004, errorCode, errorMessage));
                    }
                }
            });
        } else {
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(107, 5004, -2, "context_error"));
            }
        }
    }

    @Override
    public void showAd(Activity activity) {
        logger.logAdShowStart();
        // The activity is checked before validity. A null activity therefore reports 7001 even
        // when no ad has been loaded.
        if (activity == null) {
            String errorMessage = "Activity is null";
            logger.logAdShowFailed(errorMessage);
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110, null, 7001, errorMessage));
            }
            return;
        }
        if (isValid()) {
            mHasShown = true;
            // A new callback is built and stored on each show and attached before show, so every
            // full-screen event for this showing reaches the current listener.
            mFullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    logger.logAdClicked();
                    if (mListener != null) {
                        mListener.onAdEvent(new AdEvent(105));
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    logger.logAdClosed();
                    // Dropping the ad after dismissal ends its validity; another loadAd is needed
                    // before the next show.
                    mInterstitialAd = null;
                    if (mListener != null) {
                        mListener.onAdEvent(new AdEvent(106));
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError error) {
                    super.onAdFailedToShowFullScreenContent(error);
                    int errorCode = error.getCode();
                    String errorMessage = error.getMessage();
                    logger.logAdShowFailed(errorCode, errorMessage);
                    // The ad is discarded on a show failure too, so a retry needs a fresh load
                    // rather than another showAd.
                    mInterstitialAd = null;
                    if (mListener != null) {
                        mListener.onAdEvent(new AdEvent(110, null, errorCode, errorMessage));
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    logger.logAdImpressed();
                    if (mListener != null) {
                        mListener.onAdEvent(new AdEvent(103));
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    logger.logAdShown();
                    if (mListener != null) {
                        mListener.onAdEvent(new AdEvent(102));
                    }
                }
            };
            // isValid has just confirmed mInterstitialAd is non-null, so these calls cannot hit a
            // null ad.
            mInterstitialAd.setFullScreenContentCallback(mFullScreenContentCallback);
            mInterstitialAd.show(activity);
        } else {
            String errorMessage = "Ad is invalid";
            // The logged text differs from the message sent in the event, so searching logs for
            // the event message will not match.
            logger.logAdShowFailed("The ad is invalid");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110, null, 7000, errorMessage));
            }
        }
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        loadAdAfterInitSuccess();
    }

    @Override
    public void onInitFail(int errorCode, String errorMessage) {
        logger.logInitFailed(errorCode, errorMessage);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(107, 5004, errorCode, errorMessage));
        }
    }

    @Override
    public boolean isValid() {
        // Example: an ad loaded ten minutes ago and not yet shown returns true. After showAd, or
        // once an hour has passed since onAdLoaded, the same ad returns false.
        return mInterstitialAd != null && !mHasShown && !isExpired();
    }

    private boolean isExpired() {
        // ads expire one hour after loading
        return AdExpirationUtils.isAdExpired(mLoadTime, 3600000L);
    }
}
