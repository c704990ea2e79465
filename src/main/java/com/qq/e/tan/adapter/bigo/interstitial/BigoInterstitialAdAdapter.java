/*
 * Adapts a Bigo interstitial ad to the host SDK's BaseInterstitialAd contract, turning Bigo load
 * and interaction callbacks into AdEvent objects for the registered AdListener. loadAd passes this
 * object as the init callback to OverseaLoadAdUtil, together with the BigoManager singleton and a
 * throttle keyed by mExt. onInitSuccess then builds and sends the slot request, while onInitFail
 * reports event 107. A loaded ad is kept in mInterstitialAd with mHasShown cleared. showAd
 * attaches this object as the interaction listener, and onAdClosed destroys and drops the ad.
 */
package com.qq.e.tan.adapter.bigo.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.tan.adapter.bigo.util.BigoManager;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseInterstitialAd;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.InterstitialAd;
import sg.bigo.ads.api.InterstitialAdLoader;
import sg.bigo.ads.api.InterstitialAdRequest;

public class BigoInterstitialAdAdapter extends BaseInterstitialAd implements OverseaLoadAdUtil.InitCallBack,
        AdInteractionListener,
        AdLoadListener<InterstitialAd> {

    private static final String TAG = BigoInterstitialAdAdapter.class.getSimpleName();

    private final AdapterLogger logger = new AdapterLogger("Bigo",
            AdapterLogger.AdType.INTERSTITIAL);

    private final String mAppId;
    private final String mPosId;
    private final String mExt;
    /**
     * May stay null; every callback checks it first, so events are dropped rather than thrown when
     * no listener is set.
     */
    private AdListener mListener;
    private InterstitialAd mInterstitialAd;
    /**
     * Bid token from setPayload, read only when the request is built, so it must be set before
     * loadAd to affect that load.
     */
    private String mPayload;
    /**
     * Set once show is called and cleared on each new load, so isValid rejects a second show of
     * the same ad.
     */
    private boolean mHasShown;

    public BigoInterstitialAdAdapter(Context context, String appId, String posId, String ext) {
        super(context, appId, posId, ext);
        this.mAppId = appId;
        this.mPosId = posId;
        this.mExt = ext;
    }

    @Override
    public void setAdListener(AdListener listener) {
        this.mListener = listener;
    }

    @Override
    public void loadAd() {
        // The request is not built here; it is built in loadAdAfterInitSuccess once init reports
        // success through this callback object.
        OverseaLoadAdUtil.load(this, BigoManager.getInstance(), ThrottleUtil.getInstance(mExt,
                BigoInterstitialAdAdapter.class));
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        loadAdAfterInitSuccess();
    }

    @Override
    public void onInitFail(int code, String message) {
        logger.logInitFailed(code, message);
        if (mListener != null) {
            // Init failure is reported like a load failure, as event 107 with 5004, passing the
            // init code and message through.
            mListener.onAdEvent(new AdEvent(107,
                    5004, code, message));
        }
    }

    private void loadAdAfterInitSuccess() {
        // Without a context the request is skipped and reported as a load failure with code -2, so
        // the listener still receives a terminal event.
        if (getContext() == null) {
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(107,
                        5004, -2,
                        "context_error"));
            }
            return;
        }
        InterstitialAdRequest.Builder builder = new InterstitialAdRequest.Builder().withSlotId(mPosId);
        // A null or empty payload leaves a plain slot request; only a non-empty token adds
        // withBid.
        if (!TextUtils.isEmpty(mPayload)) {
            builder.withBid(mPayload);
        }
        InterstitialAdLoader loader = new InterstitialAdLoader.Builder()
                .withAdLoadListener(this).build();
        loader.loadAd(builder.build());
    }

    @Override
    public void onError(AdError adError) {
        logger.logAdLoadFailed(adError.getCode(), adError.getMessage());
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(107,
                    5004, adError.getCode(), adError.getMessage()));
        }
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        logger.logAdLoaded();
        mInterstitialAd = ad;
        // Clearing the flag lets a freshly loaded ad be shown even if the previous one was.
        mHasShown = false;
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(100));
        }
    }

    @Override
    public void showAd(Activity activity) {
        logger.logAdShowStart();
        // A null activity fails with 7001, distinct from 7000 for an invalid ad, and leaves the
        // loaded ad untouched so the call can be retried.
        if (activity == null) {
            logger.logAdShowFailed("Activity is null");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110, null, 7001,
                        "Activity is null"));
            }
            return;
        }
        if (isValid()) {
            // Attached just before show so impression, click, error and close callbacks reach this
            // adapter.
            mInterstitialAd.setAdInteractionListener(this);
            mInterstitialAd.show(activity);
            mHasShown = true;
        } else {
            logger.logAdShowFailed("The ad is invalid");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110, null, 7000,
                        "Ad is invalid"));
            }
        }
    }

    @Override
    public void onAdError(AdError adError) {
        // Show-time errors use event 110 rather than 107, with the SDK's code and message passed
        // through.
        logger.logAdShowFailed(adError.getCode(), adError.getMessage());
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(110, null,
                    adError.getCode(), adError.getMessage()));
        }
    }

    @Override
    public void onAdImpression() {
        logger.logAdImpressed();
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(103));
        }
    }

    @Override
    public void onAdClicked() {
        logger.logAdClicked();
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(105));
        }
    }

    @Override
    public void onAdOpened() {
        Log.i(TAG, "onAdOpened");
    }

    @Override
    public void onAdClosed() {
        logger.logAdClosed();
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(106));
        }
        // Destroying and nulling makes isValid false until the next load; the null check covers a
        // close arriving after the ad is already gone.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }

    @Override
    public boolean isValid() {
        // Example: loaded, not shown and not expired gives true; after showAd, expiry or close it
        // gives false.
        return mInterstitialAd != null && !mHasShown && !mInterstitialAd.isExpired();
    }

    @Override
    public void setPayload(String payload) {
        mPayload = payload;
    }
}
