/*
 * Wraps one AppLovin interstitial ad so the host can drive it through the BaseInterstitialAd
 * contract. loadAd hands off to OverseaLoadAdUtil, with the AppLovin manager and a throttle keyed
 * by ext. Once init succeeds, the adapter asks the SDK ad service for the next ad for the zone
 * given as posId. adReceived stores that ad and its load time, and isValid decides from them and a
 * shown flag whether the ad can still be shown. showAd renders the stored ad through one dialog,
 * and the SDK's load, display, click and playback callbacks become numeric AdEvents for the
 * listener.
 */
package com.qq.e.tan.adapter.applovin.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.qq.e.tan.adapter.applovin.util.ApplovinManager;
import com.qq.e.tan.adapter.util.AdExpirationUtils;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseInterstitialAd;

public class ApplovinInterstitialAdAdapter extends BaseInterstitialAd implements OverseaLoadAdUtil.InitCallBack, AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdVideoPlaybackListener {
    private static final String TAG = "ApplovinInterstitialAdAdapter";

    private final AdapterLogger logger = new AdapterLogger("Applovin", AdapterLogger.AdType.INTERSTITIAL);
    private final String mPosId;
    private final String mExt;
    private AppLovinAd mLoadedAd;
    /**
     * Created once in the constructor and reused for every show; its listeners are attached only
     * when showAd runs.
     */
    private final AppLovinInterstitialAdDialog mInterstitialAd;

    /**
     * Set after rendering and cleared by each adReceived, so each loaded ad passes isValid at most
     * once.
     */
    private boolean mHasShown;
    private AdListener mListener;
    /**
     * Wall-clock milliseconds of the last adReceived, the base of the expiry check; stays 0 until
     * an ad loads, but isValid also needs mLoadedAd.
     */
    private long mLoadTime;

    public ApplovinInterstitialAdAdapter(Context context, String appId, String posId, String ext) {
        super(context, appId, posId, ext);
        this.mPosId = posId;
        this.mExt = ext;
        mInterstitialAd = AppLovinInterstitialAd.create();
    }

    @Override
    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    @Override
    public void loadAd() {
        // No ad is requested here; the outcome arrives later through onInitSuccess or onInitFail.
        OverseaLoadAdUtil.load(this, ApplovinManager.getInstance(), ThrottleUtil.getInstance(mExt, ApplovinInterstitialAdAdapter.class));
    }

    private void loadAdAfterInitSuccess() {
        Context context = getContext();
        // A missing context is reported as load failure 107/5004 with code -2, the same shape as
        // init and SDK load failures, so the listener handles all three alike.
        if (null == context) {
            if (null != mListener) {
                mListener.onAdEvent(new AdEvent(107, 5004, -2, "context_error"));
            }
            return;
        }

        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        AppLovinAdService adService = sdk.getAdService();
        // Passing this as the load listener routes the result to adReceived or failedToReceiveAd.
        adService.loadNextAdForZoneId(mPosId, this);
    }

    @Override
    public void showAd(Activity activity) {
        logger.logAdShowStart();
        if (null == activity) {
            logger.logAdShowFailed("Activity is null");
            if (null != mListener) {
                mListener.onAdEvent(new AdEvent(110, null, 7001, "Activity is null"));
            }
            return;
        }

        // Covers no loaded ad, an ad already shown and an expired ad, all reported as 7000, while
        // a missing activity is 7001.
        if (!isValid()) {
            logger.logAdShowFailed("The ad is invalid");
            if (null != mListener) {
                mListener.onAdEvent(new AdEvent(110, null, 7000, "Ad is invalid"));
            }
            return;
        }

        // Listeners are bound just before rendering so display, click and playback callbacks of
        // this show reach the adapter.
        mInterstitialAd.setAdDisplayListener(this);
        mInterstitialAd.setAdClickListener(this);
        mInterstitialAd.setAdVideoPlaybackListener(this);

        // Shows the ad stored by adReceived; nothing is loaded here.
        mInterstitialAd.showAndRender(mLoadedAd);

        // After this, a second showAd fails isValid until another ad is received.
        mHasShown = true;
    }

    @Override
    public boolean isValid() {
        return null != mLoadedAd && null != mInterstitialAd && !mHasShown && !isExpired();
    }

    private boolean isExpired() {
        // 4 * 60 * 60 * 1000 = 14,400,000 ms, so an ad loaded at time T is expired once four hours
        // have passed since T.
        return AdExpirationUtils.isAdExpired(mLoadTime, 4 * 60 * 60 * 1000);
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        // Loading starts only here, after the SDK has been initialized.
        loadAdAfterInitSuccess();
    }

    @Override
    public void onInitFail(int errorCode, String errorReason) {
        logger.logInitFailed(errorCode, errorReason);
        if (null != mListener) {
            mListener.onAdEvent(new AdEvent(107, 5004, errorCode, errorReason));
        }
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        logger.logAdLoaded();
        // A newly received ad replaces any earlier one and makes it showable again.
        mLoadedAd = ad;
        mLoadTime = System.currentTimeMillis();
        mHasShown = false;

        if (null != mListener) {
            mListener.onAdEvent(new AdEvent(100));
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        logger.logAdLoadFailed(errorCode);
        if (null != mListener) {
            // The SDK supplies only a code, so the reason is fixed text.
            mListener.onAdEvent(new AdEvent(107, 5004, errorCode, "no_reason"));
        }
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        logger.logAdImpressed();
        if (null != mListener) {
            // Impression maps to 103, close to 106 and click to 105.
            mListener.onAdEvent(new AdEvent(103));
        }
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        logger.logAdClosed();
        if (null != mListener) {
            mListener.onAdEvent(new AdEvent(106));
        }
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        logger.logAdClicked();
        if (null != mListener) {
            mListener.onAdEvent(new AdEvent(105));
        }
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
        // Playback callbacks are only logged; no AdEvent is sent for them.
        Log.i(TAG, "videoPlaybackBegan");
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
        Log.i(TAG, "videoPlaybackEnded, viewing progress：" + percentViewed + "%，Has it been fully watched：" + fullyWatched);
    }
}
