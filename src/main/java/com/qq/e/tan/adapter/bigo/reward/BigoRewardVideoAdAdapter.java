/*
 * Adapts a Bigo rewarded video ad to the host SDK's BaseRewardAd contract, forwarding Bigo load,
 * interaction and reward callbacks to the AdListener as AdEvent objects. loadAd passes this object
 * as the init callback to OverseaLoadAdUtil, along with the BigoManager singleton and a throttle
 * built from mExt. onInitSuccess then builds a slot request, adding the bid payload if one was
 * set. onAdLoaded stores the ad and clears mHasShown, and either showAd overload attaches this
 * object as the interaction listener and marks the ad shown. onAdRewarded reports event 104, and
 * onAdClosed destroys the ad.
 */
package com.qq.e.tan.adapter.bigo.reward;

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
import com.qq.e.tan.api.ServerSideVerificationOptions;
import com.qq.e.tan.interfaces.BaseRewardAd;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.RewardAdInteractionListener;
import sg.bigo.ads.api.RewardVideoAd;
import sg.bigo.ads.api.RewardVideoAdLoader;
import sg.bigo.ads.api.RewardVideoAdRequest;

public class BigoRewardVideoAdAdapter extends BaseRewardAd implements OverseaLoadAdUtil.InitCallBack,
        RewardAdInteractionListener,
        AdLoadListener<RewardVideoAd> {

    private static final String TAG = BigoRewardVideoAdAdapter.class.getSimpleName();

    private final AdapterLogger logger = new AdapterLogger("Bigo",
            AdapterLogger.AdType.REWARD_VIDEO);

    private final String mAppId;
    private final String mPosId;
    private final String mExt;
    private AdListener mListener;
    private RewardVideoAd mRewardVideoAd;
    /**
     * Bid token from setPayload, read only when the request is built, so it must be set before
     * loadAd to matter.
     */
    private String mPayload;
    /**
     * True from the moment show is called until the next load, which keeps one loaded ad from
     * being shown twice.
     */
    private boolean mHasShown;

    public BigoRewardVideoAdAdapter(Context context, String appId, String posId, String ext) {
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
    public void setServerSideVerificationOptions(ServerSideVerificationOptions serverSideVerificationOptions) {

    }

    @Override
    public void loadAd() {
        // The actual request is built later in loadAdAfterInitSuccess, once init reports success
        // through this callback object.
        OverseaLoadAdUtil.load(this, BigoManager.getInstance(), ThrottleUtil.getInstance(mExt,
                BigoRewardVideoAdAdapter.class));
    }

    @Override
    public void showAd() {
        logger.logAdShowStart();
        if (!isValid()) {
            logger.logAdShowFailed("The ad is invalid");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110,
                        null,
                        7000,
                        "The ad is invalid"));
            }
            return;
        }
        // The listener is attached before show so the reward, close and error callbacks reach this
        // adapter.
        mRewardVideoAd.setAdInteractionListener(this);
        mRewardVideoAd.show();
        mHasShown = true;
    }

    @Override
    public void setVolumeOn(boolean volumeOn) {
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
            // Init failure is reported the same way as a load failure: event 107 with 5004,
            // passing the init code and message through.
            mListener.onAdEvent(new AdEvent(107,
                    5004,
                    code,
                    message));
        }
    }

    private void loadAdAfterInitSuccess() {
        // A missing context ends the load with code -2 instead of sending a request, so the
        // listener still gets a failure event.
        if (getContext() == null) {
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(107,
                        5004,
                        -2,
                        "context_error"));
            }
            return;
        }
        RewardVideoAdRequest.Builder builder = new RewardVideoAdRequest.Builder()
                .withSlotId(mPosId);
        // Only a non-empty payload adds withBid; null or empty yields a plain slot request.
        if (!TextUtils.isEmpty(mPayload)) {
            builder.withBid(mPayload);
        }
        RewardVideoAdLoader loader = new RewardVideoAdLoader.Builder()
                .withAdLoadListener(this).build();
        loader.loadAd(builder.build());
    }

    @Override
    public void onError(AdError adError) {
        logger.logAdLoadFailed(adError.getCode(), adError.getMessage());
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(107,
                    5004,
                    adError.getCode(),
                    adError.getMessage()));
        }
    }

    @Override
    public void onAdLoaded(RewardVideoAd rewardVideoAd) {
        logger.logAdLoaded();
        mRewardVideoAd = rewardVideoAd;
        // Resetting the flag makes the new ad showable even if the previous one was shown.
        mHasShown = false;
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(100));
        }
    }

    @Override
    public void showAd(Activity activity) {
        logger.logAdShowStart();
        // A null activity fails with 7001 and keeps the loaded ad, so a retry with a real activity
        // can still show it.
        if (activity == null) {
            logger.logAdShowFailed("Activity is null");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110, null, 7001,
                        "Activity is null"));
            }
            return;
        }
        if (isValid()) {
            mRewardVideoAd.setAdInteractionListener(this);
            mRewardVideoAd.show(activity);
            // Set right after show, so isValid turns false for this ad before it is even closed.
            mHasShown = true;
        } else {
            logger.logAdShowFailed("The ad is invalid");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110, null, 7000,
                        "The ad is invalid"));
            }
        }
    }

    @Override
    public void onAdError(AdError adError) {
        logger.logAdShowFailed(adError.getCode(), adError.getMessage());
        if (mListener != null) {
            // Show-time failures use event 110, unlike load failures, which use 107.
            mListener.onAdEvent(new AdEvent(110,
                    null,
                    adError.getCode(),
                    adError.getMessage()));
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
        // Destroying and nulling the ad makes isValid false until a new load; the null check
        // covers a close after the ad is already released.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroy();
            mRewardVideoAd = null;
        }
    }

    @Override
    public void onAdRewarded() {
        logger.logRewardEarned();
        if (mListener != null) {
            // The reward event carries an empty string rather than any amount or type from the
            // SDK.
            mListener.onAdEvent(new AdEvent(104, ""));
        }
    }

    @Override
    public boolean isValid() {
        // Example: a loaded, unshown, unexpired ad gives true; after either showAd, expiry or
        // close it gives false.
        return mRewardVideoAd != null && !mHasShown && !mRewardVideoAd.isExpired();
    }

    @Override
    public void setPayload(String payload) {
        mPayload = payload;
    }
}
