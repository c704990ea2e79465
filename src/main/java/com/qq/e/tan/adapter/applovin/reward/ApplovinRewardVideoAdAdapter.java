/*
 * Wraps an AppLovin rewarded video for the host's BaseRewardAd contract. Loading works through
 * OverseaLoadAdUtil init, then the SDK ad service fetches the next ad for the zone given as posId,
 * and adReceived stores it with its load time. showAd passes the stored ad to an incentivized
 * interstitial built for the same zone, together with four listeners that turn reward, playback,
 * display and click callbacks into AdEvents. The reward and playback listeners share
 * mHasUserRewardVerified: reward event 104 is sent only when a fully watched video ends after the
 * reward was verified. setVolumeOn mutes through the SDK instance's settings.
 */
package com.qq.e.tan.adapter.applovin.reward;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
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
import com.qq.e.tan.api.ServerSideVerificationOptions;
import com.qq.e.tan.interfaces.BaseRewardAd;

import java.util.Map;

public class ApplovinRewardVideoAdAdapter extends BaseRewardAd implements OverseaLoadAdUtil.InitCallBack, AppLovinAdLoadListener {
    private static final String TAG = "ApplovinRewardVideoAdAdapter";

    private final AdapterLogger logger = new AdapterLogger("Applovin", AdapterLogger.AdType.REWARD_VIDEO);
    private final String mPosId;
    private final String mExt;
    private AppLovinAd mLoadedAd;
    /**
     * Built once with posId as zone; it only shows ads that the ad service has already loaded.
     */
    private final AppLovinIncentivizedInterstitial mRewardedAd;

    private boolean mHasShown;
    /**
     * Cleared on each show, set by userRewardVerified, and read when playback ends to decide on
     * event 104.
     */
    private boolean mHasUserRewardVerified;
    private AdListener mListener;
    private long mLoadTime;

    public ApplovinRewardVideoAdAdapter(Context context, String appId, String posId, String ext) {
        super(context, appId, posId, ext);
        this.mPosId = posId;
        this.mExt = ext;
        mRewardedAd = new AppLovinIncentivizedInterstitial(posId);
    }

    @Override
    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    @Override
    public void loadAd() {
        OverseaLoadAdUtil.load(this, ApplovinManager.getInstance(), ThrottleUtil.getInstance(mExt, ApplovinRewardVideoAdAdapter.class));
    }

    private void loadAdAfterInitSuccess() {
        Context context = getContext();
        if (null == context) {
            if (null != mListener) {
                mListener.onAdEvent(new AdEvent(107, 5004, -2, "context_error"));
            }
            return;
        }

        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        AppLovinAdService adService = sdk.getAdService();
        adService.loadNextAdForZoneId(mPosId, this);
    }

    @Override
    public void showAd() {
        // The no-argument form relies on the fallback to the adapter's own context.
        showAd(null);
    }

    @Override
    public void showAd(Activity activity) {
        logger.logAdShowStart();
        // The activity is preferred; a null activity fails only when the adapter context is null
        // too, which is reported as 7001.
        Context context = null == activity ? getContext() : activity;
        if (null == context) {
            logger.logAdShowFailed("Context is null");
            if (null != mListener) {
                mListener.onAdEvent(new AdEvent(110, null, 7001, "Context is null"));
            }
            return;
        }

        if (!isValid()) {
            logger.logAdShowFailed("The ad is invalid");
            if (null != mListener) {
                mListener.onAdEvent(new AdEvent(110, null, 7000, "The ad is invalid"));
            }
            return;
        }

        // Both flags change before show so a repeated showAd is refused and callbacks of this show
        // start from an unverified reward.
        mHasShown = true;
        mHasUserRewardVerified = false;

        mRewardedAd.show(mLoadedAd, context, new AppLovinAdRewardListener() {
                    @Override
                    public void userRewardVerified(AppLovinAd ad, Map<String, String> map) {
                        // Verification is only recorded here; the reward event is sent when
                        // playback ends.
                        logger.logRewardEarned();
                        mHasUserRewardVerified = true;
                    }

                    @Override
                    public void userOverQuota(AppLovinAd ad, Map<String, String> map) {
                        // Over-quota and rejected results only log and leave the flag false, so no
                        // 104 follows.
                        Log.i(TAG, "userOverQuota");
                    }

                    @Override
                    public void userRewardRejected(AppLovinAd ad, Map<String, String> map) {
                        Log.i(TAG, "userRewardRejected");
                    }

                    @Override
                    public void validationRequestFailed(AppLovinAd ad, int code) {
                        // Reported as event 205 with the SDK code and no message.
                        logger.logRewardEarnFailed(code);
                        if (mListener != null) {
                            mListener.onAdEvent(new AdEvent(205, null, code, null));
                        }
                    }
                }, new AppLovinAdVideoPlaybackListener() {
                    @Override
                    public void videoPlaybackBegan(AppLovinAd ad) {
                        Log.i(TAG, "videoPlaybackBegan");
                        // Playback start maps to event 202.
                        if (mListener != null) {
                            mListener.onAdEvent(new AdEvent(202));
                        }
                    }

                    @Override
                    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                        Log.i(TAG, "videoPlaybackEnded");
                        if (mListener != null) {
                            // Fully watched and verified sends 204 then 104 with an empty string;
                            // fully watched but unverified sends only 204; not fully watched sends
                            // 203. Because 104 is sent only from here, a verification that arrives
                            // after playback ends sends no 104.
                            if (fullyWatched) {
                                mListener.onAdEvent(new AdEvent(204));
                                if (mHasUserRewardVerified) {
                                    mListener.onAdEvent(new AdEvent(104, ""));
                                }
                            } else {
                                mListener.onAdEvent(new AdEvent(203));
                            }
                        }
                    }
                }, new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd ad) {
                        // Impression maps to 103 and close to 106.
                        logger.logAdImpressed();
                        if (mListener != null) {
                            mListener.onAdEvent(new AdEvent(103));
                        }
                    }

                    @Override
                    public void adHidden(AppLovinAd ad) {
                        logger.logAdClosed();
                        if (mListener != null) {
                            mListener.onAdEvent(new AdEvent(106));
                        }
                    }
                }, ad -> {
                    // The lambda is the click listener, the fourth listener passed to show, and it
                    // maps clicks to 105.
                    logger.logAdClicked();
                    if (mListener != null) {
                        mListener.onAdEvent(new AdEvent(105));
                    }
                }
        );
    }

    @Override
    public boolean isValid() {
        // Same rules as for a fresh ad: loaded, not shown since its last adReceived, and not
        // expired.
        return null != mRewardedAd && null != mLoadedAd && !mHasShown && !isExpired();
    }

    private boolean isExpired() {
        // 14,400,000 ms, four hours after mLoadTime.
        return AdExpirationUtils.isAdExpired(mLoadTime, 4 * 60 * 60 * 1000);
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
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
        mLoadedAd = ad;
        mLoadTime = System.currentTimeMillis();
        // A new ad replaces the old one and clears the shown flag so it passes isValid again.
        mHasShown = false;

        if (null != mListener) {
            mListener.onAdEvent(new AdEvent(100));
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        logger.logAdLoadFailed(errorCode);
        if (null != mListener) {
            // Load failures share the 107/5004 shape used for init and context errors.
            mListener.onAdEvent(new AdEvent(107, 5004, errorCode, "no_reason"));
        }
    }

    @Override
    public void setVolumeOn(boolean volumeOn) {
        Context context = getContext();
        if (null != context) {
            // Muted is the inverse of volumeOn and is set on the SDK instance's settings rather
            // than on this ad; a null context leaves the setting unchanged.
            AppLovinSdk.getInstance(context).getSettings().setMuted(!volumeOn);
        }
    }

    @Override
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    @Override
    public boolean supportVideoCompletion() {
        // Completion is reported through events 204 and 203 when playback ends.
        return true;
    }
}
