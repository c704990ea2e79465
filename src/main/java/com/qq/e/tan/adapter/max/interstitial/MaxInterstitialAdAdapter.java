/*
 * Wraps an AppLovin MaxInterstitialAd in the host's BaseInterstitialAd contract. loadAd only
 * starts SDK initialisation through OverseaLoadAdUtil; onInitSuccess then attaches this adapter as
 * the listener and requests the ad. onAdLoaded records the load time, clears the shown flag and
 * stores the converted revenue. isValid combines that flag, the SDK's readiness and a load-time
 * expiry before the host calls showAd. Each SDK callback is logged and, when a listener is set,
 * forwarded as an AdEvent.
 */
package com.qq.e.tan.adapter.max.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.qq.e.tan.adapter.max.util.MaxManager;
import com.qq.e.tan.adapter.max.util.MaxUtils;
import com.qq.e.tan.adapter.util.AdExpirationUtils;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseInterstitialAd;

import java.util.Map;

public class MaxInterstitialAdAdapter extends BaseInterstitialAd implements OverseaLoadAdUtil.InitCallBack, MaxAdListener {

    private static final String TAG = "MaxInterstitialAdAdapter";
    private final String mPosId;
    private final String mExt;
    private final MaxInterstitialAd mInterstitialAd;

    /**
     * True from the start of any showAd call until the next onAdLoaded, which keeps one loaded ad
     * from being reported valid twice.
     */
    private boolean mHasShown;
    /**
     * Zero until the first onAdLoaded, and read only by isExpired.
     */
    private long mLoadTime;
    private AdListener mListener;
    private final AdapterLogger logger = new AdapterLogger("Max", AdapterLogger.AdType.INTERSTITIAL);
    private long mEcpm = -1;
    private String mMiniAppId = "";

    public MaxInterstitialAdAdapter(Context context, String appId, String posId, String ext) {
        super(context, appId, posId, ext);
        mPosId = posId;
        mExt = ext;
        mInterstitialAd = new MaxInterstitialAd(mPosId);
    }

    @Override
    public void setAdListener(AdListener adListener) {
        mListener = adListener;
    }

    @Override
    public void loadAd() {
        OverseaLoadAdUtil.load(
                this,
                MaxManager.getInstance(),
                ThrottleUtil.getInstance(mExt, MaxInterstitialAdAdapter.class)
        );
    }

    private void loadAdAfterInitSuccess() {
        mInterstitialAd.setListener(this);
        mInterstitialAd.loadAd();
    }

    @Override
    public void showAd(Activity activity) {
        logger.logAdShowStart();
        // Set before the checks, so a call that returns early on a null activity still makes
        // isValid false until another ad loads; these early returns only log and send no event to
        // the listener.
        mHasShown = true;
        if (activity == null) {
            logger.logAdShowFailed("Activity is empty");
            return;
        }
        if (mInterstitialAd == null) {
            logger.logAdShowFailed("The advertising component is empty");
            return;
        }
        // The mini app id from setDevCustomInfo is applied as the placement at show time, so
        // setDevCustomInfo may run any time before showAd.
        if (!mMiniAppId.isEmpty()) {
            Log.i(TAG, "showAd with mini_app_id=" + mMiniAppId);
            mInterstitialAd.showAd(mMiniAppId, activity);
        } else {
            mInterstitialAd.showAd(activity);
        }
    }

    @Override
    public boolean isValid() {
        // The ad must be non-null, not yet shown and reported ready by the SDK, and expiry is
        // checked last; for example, an ad loaded five hours ago fails even while the SDK still
        // reports it ready.
        boolean ready = mInterstitialAd != null
                && !mHasShown
                && mInterstitialAd.isReady();
        return ready && !isExpired();
    }

    // A loaded ad counts as expired four hours after loading.
    private boolean isExpired() {
        return AdExpirationUtils.isAdExpired(mLoadTime, 14400000L);
    }

    @Override
    public long getC2SRevenueInMacro() {
        return mEcpm;
    }

    @Override
    public void setDevCustomInfo(String s) {
        // An empty result makes showAd use the overload without a placement.
        mMiniAppId = MaxUtils.parseMiniAppId(s);
        if (!mMiniAppId.isEmpty()) {
            Log.i(TAG, "setDevCustomInfo: mini_app_id=" + mMiniAppId);
        }
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        loadAdAfterInitSuccess();
    }

    @Override
    public void onInitFail(int errCode, String errMsg) {
        logger.logInitFailed(errCode, errMsg);
        if (mListener != null) {
            // Uses the same event code and 5004 sub-code as a load failure, carrying the init
            // error code and message.
            mListener.onAdEvent(new AdEvent(107, 5004, errCode, errMsg));
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        logger.logAdLoaded(maxAd.toString());
        // Resetting the time and the shown flag here lets a reloaded adapter pass isValid again
        // with a fresh expiry window.
        mLoadTime = System.currentTimeMillis();
        mHasShown = false;
        mEcpm = MaxUtils.convertRevenueToMicroEcpm(maxAd.getRevenue());
        if (mListener != null) {
            Map<String, String> extraInfo = MaxUtils.buildMediationExtraInfo(
                    maxAd.getNetworkName(),
                    maxAd.getNetworkPlacement(),
                    maxAd.getRevenuePrecision()
            );
            mListener.onAdEvent(new AdEvent(100, extraInfo));
        }
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        logger.logAdImpressed();
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(103));
        }
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        logger.logAdClosed();
        if (mListener != null) {
            // The close is forwarded to the listener, and no new load is started here.
            mListener.onAdEvent(new AdEvent(106));
        }
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        logger.logAdClicked();
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(105));
        }
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        logger.logAdLoadFailed(maxError.getCode(), maxError.getMessage());
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(107, 5004, maxError.getCode(), maxError.getMessage()));
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        logger.logAdShowFailed(maxError.getCode(), maxError.getMessage());
        if (mListener != null) {
            // Display failures carry null instead of the 5004 sub-code used for load and init
            // failures.
            mListener.onAdEvent(new AdEvent(110, null, maxError.getCode(), maxError.getMessage()));
        }
    }
}
