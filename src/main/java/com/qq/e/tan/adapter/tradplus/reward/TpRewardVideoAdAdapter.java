/*
 * Loads and shows a TradPlus rewarded video for the host ad framework, turning TradPlus callbacks
 * into AdEvent calls on a single listener. loadAd hands this adapter to OverseaLoadAdUtil as its
 * init callback, and on init success a fresh TPReward is built, two listeners are attached and
 * loading starts. Per-layer and bidding callbacks append detail maps to mMmAdns, while onAdLoaded
 * and onAdFailed only record the outcome. onAdAllLoaded then sends one load result built from that
 * shared state. showAd plays the ad at most once, gated by isValid, and passes any mini_app_id
 * taken from setDevCustomInfo.
 */
package com.qq.e.tan.adapter.tradplus.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.tan.adapter.tradplus.util.TpUtils;
import com.qq.e.tan.adapter.tradplus.util.TradPlusManager;
import com.qq.e.tan.adapter.util.AdExpirationUtils;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.api.ServerSideVerificationOptions;
import com.qq.e.tan.interfaces.BaseRewardAd;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * TradPlus 激励视频适配器。
 *
 * <p>通过 {@link #setDevCustomInfo(String)} 解析 devCustomInfo 中的 mini_app_id，
 * 展示时通过 TPReward.entryAdScenario() 告知 SDK 广告场景，并随 showAd 一并传入。</p>
 */
public class TpRewardVideoAdAdapter extends BaseRewardAd implements OverseaLoadAdUtil.InitCallBack {

    private static final String TAG = TpRewardVideoAdAdapter.class.getSimpleName();

    private final AdapterLogger logger = new AdapterLogger("TradPlus", AdapterLogger.AdType.REWARD_VIDEO);
    /**
     * eCPM of the last loaded ad in micro units from TpUtils.convertEcpmToMicro, so "2.5" becomes
     * 2500000. It stays -1 until a load reports ad info.
     */
    private long mEcpm = -1L;
    private final String mPosId;
    private final String mExt;
    private TPReward mTpReward;
    private AdListener mListener;
    /**
     * Wall-clock millis of the last onAdLoaded, which isExpired measures from.
     */
    private long mLoadTime;
    /**
     * Set when showAd goes ahead and cleared on each load, so one loaded ad can be shown at most
     * once.
     */
    private boolean mHasShown;

    /**
     * Per-layer load and bidding details for the current load, in callback order. The list is
     * cleared at the start of each load and read when the result is reported.
     */
    private final List<Map<String, String>> mMmAdns = new ArrayList<>();
    /**
     * Outcome flags written by RewardAdListener and read by onAdAllLoaded. They are volatile so
     * that writes are visible to whichever thread delivers onAdAllLoaded.
     */
    private volatile boolean mAdLoaded = false;
    private volatile boolean mAdFailed = false;
    private TPAdInfo mLoadedAdInfo;
    private TPAdError mFailedError;


    /**
     * An empty value means no scenario tag. It is set only through setDevCustomInfo.
     */
    private String mMiniAppId = "";

    public TpRewardVideoAdAdapter(Context context, String app_id, String
            posId, String ext) {
        super(context, app_id, posId, ext);
        this.mPosId = posId;
        this.mExt = ext;
    }

    @Override
    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    @Override
    public void loadAd() {
        OverseaLoadAdUtil.load(this, TradPlusManager.getInstance(),
                ThrottleUtil.getInstance(mExt, TpRewardVideoAdAdapter.class));
    }

    /**
     * Runs after the TradPlus SDK reports init success and needs a current Activity. Without one
     * it reports event 107 with 5004 and -1 and never creates a TPReward.
     */
    private void loadAdAfterInitSuccess() {
        Activity context = getActivity();
        if (context == null) {
            String errorMsg = "Activity is null";
            logger.logAdLoadFailed(-1, errorMsg);
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(107,
                        5004, -1, errorMsg));
            }
            return;
        }

        // Resets per-load state before the new TPReward exists, so details and flags from an
        // earlier load cannot leak into this result.
        mMmAdns.clear();
        mAdLoaded = false;
        mLoadedAdInfo = null;
        mAdFailed = false;
        mFailedError = null;

        // Releases any previous instance before replacing it, so each load starts from a fresh
        // TPReward.
        if (mTpReward != null) {
            mTpReward.onDestroy();
        }
        mTpReward = new TPReward(context, mPosId);

        mTpReward.setAllAdLoadListener(new LoadAdEveryLayerListener() {
            @Override
            public void oneLayerLoadStart(TPAdInfo tpAdInfo) {
            }

            @Override
            public void oneLayerLoaded(TPAdInfo tpAdInfo) {
                Log.d(TAG, "oneLayerLoaded: " + (tpAdInfo != null ? tpAdInfo.adSourceName : "null"));
                // When info is missing, a duration of 0 is recorded.
                long duration = tpAdInfo != null ? tpAdInfo.loadTime : 0L;
                mMmAdns.add(TpUtils.buildLayerLoadedDetail(tpAdInfo, duration));
            }

            @Override
            public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                Log.d(TAG, "oneLayerLoadFailed: " + (tpAdInfo != null ? tpAdInfo.adSourceName : "null"));
                mMmAdns.add(TpUtils.buildLayerFailedDetail(tpAdError, tpAdInfo));
            }

            @Override
            public void onBiddingStart(TPAdInfo tpAdInfo) {
            }

            @Override
            public void onBiddingEnd(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                Log.d(TAG, "onBiddingEnd: " + (tpAdInfo != null ? tpAdInfo.adSourceName : "null") +
                        ", error: " + (tpAdError != null ? tpAdError.getErrorMsg() : "none"));
                // Only failed bids are recorded here.
                if (tpAdError != null) {
                    mMmAdns.add(TpUtils.buildLayerFailedDetail(tpAdError, tpAdInfo));
                }
            }

            @Override
            public void onAdStartLoad(String adType) {
            }

            @Override
            public void onAdIsLoading(String adType) {
            }

            @Override
            public void onAdAllLoaded(boolean isAllLoadedOnSuccess) {
                Log.d(TAG, "onAdAllLoaded: " + isAllLoadedOnSuccess);
                // Sends at most one result per completed load. Success wins if both flags are set,
                // and if neither is set nothing is sent.
                if (mAdLoaded) {
                    notifyAdLoaded(mLoadedAdInfo);
                } else if (mAdFailed) {
                    notifyAdFailed(mFailedError);
                }
            }
        });

        mTpReward.setAdListener(new RewardAdListener() {
            // Records the winner without notifying anyone. The listener hears of it only from
            // onAdAllLoaded, after all layer details are collected.
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                logger.logAdLoaded(tpAdInfo != null ? tpAdInfo.toString() : "");
                // Starts the expiry clock and re-enables showing for this new ad.
                mLoadTime = System.currentTimeMillis();
                mHasShown = false;
                if (tpAdInfo != null) {
                    mEcpm = TpUtils.convertEcpmToMicro(tpAdInfo.ecpm);
                }
                mLoadedAdInfo = tpAdInfo;
                mAdLoaded = true;
            }

            // Keeps the error for notifyAdFailed. A null error is later reported as -1 and
            // "Unknown error".
            @Override
            public void onAdFailed(TPAdError tpAdError) {
                int errorCode = tpAdError != null ? tpAdError.getErrorCode() : -1;
                String errorMsg = tpAdError != null ? tpAdError.getErrorMsg() : "Unknown error";
                logger.logAdLoadFailed(errorCode, errorMsg);
                mFailedError = tpAdError;
                mAdFailed = true;
            }

            // One impression sends two events, 102 and then 103, in that order.
            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                logger.logAdShown();
                logger.logAdImpressed();
                if (mListener != null) {
                    mListener.onAdEvent(new AdEvent(102));
                    mListener.onAdEvent(new AdEvent(103));
                }
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                logger.logAdClicked();
                if (mListener != null) {
                    mListener.onAdEvent(new AdEvent(105));
                }
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                logger.logAdClosed();
                if (mListener != null) {
                    mListener.onAdEvent(new AdEvent(106));
                }
            }

            @Override
            public void onAdReward(TPAdInfo tpAdInfo) {
                logger.logRewardEarned();
                if (mListener != null) {
                    mListener.onAdEvent(new AdEvent(104, ""));
                }
            }

            @Override
            public void onAdVideoStart(TPAdInfo tpAdInfo) {
                Log.d(TAG, "onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(TPAdInfo tpAdInfo) {
                Log.d(TAG, "onAdVideoEnd");
            }

            // Playback errors are only logged, and no event reaches the listener.
            @Override
            public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                int errorCode = tpAdError != null ? tpAdError.getErrorCode() : -1;
                String errorMsg = tpAdError != null ? tpAdError.getErrorMsg() : "Unknown error";
                Log.w(TAG, "onAdVideoError: code=" + errorCode + ", msg=" + errorMsg);
            }
        });

        mTpReward.loadAd();
    }

    /**
     * Sends event 100 with the winner's mediation info and the other layers' details, then event
     * 201. The details are deduplicated by placement id, keeping the last entry for each, and
     * entries matching the winner's adSourceId are removed. For example, layers [A failed, A
     * loaded, B failed] with winner A leave only B. With null info, no winner is filtered and the
     * extra map is null.
     */
    private void notifyAdLoaded(TPAdInfo tpAdInfo) {
        if (mListener != null) {
            String winnerPlacementId = null;
            Map<String, String> winnerExtra = null;
            if (tpAdInfo != null) {
                winnerPlacementId = tpAdInfo.adSourceId;
                winnerExtra = TpUtils.buildMediationExtraInfo(
                        tpAdInfo.adSourceName, tpAdInfo.adSourceId,
                        tpAdInfo.ecpmPrecision, TpUtils.getUnitIdFromConfigBean(tpAdInfo), tpAdInfo.loadTime);
            }
            List<Map<String, String>> filteredAdns = TpUtils.deduplicateByPlacementId(mMmAdns);
            filteredAdns = TpUtils.filterOutWinner(filteredAdns, winnerPlacementId);
            mListener.onAdEvent(new AdEvent(100, winnerExtra, filteredAdns));
            mListener.onAdEvent(new AdEvent(201));
        }
    }

    private void notifyAdFailed(TPAdError tpAdError) {
        if (mListener != null) {
            int errorCode = tpAdError != null ? tpAdError.getErrorCode() : -1;
            String errorMsg = tpAdError != null ? tpAdError.getErrorMsg() : "Unknown error";
            // Copies the list so the listener does not hold the field that the next load clears.
            List<Map<String, String>> mmAdns = new ArrayList<>(mMmAdns);
            mListener.onAdEvent(new AdEvent(107,
                    5004, errorCode, errorMsg, mmAdns));
        }
    }

    /**
     * Uses getActivity(). If that returns null, nothing is shown and no event is sent.
     */
    @Override
    public void showAd() {
        Activity context = getActivity();
        if (context != null) {
            showAd(context);
        }
    }

    @Override
    public void showAd(Activity context) {
        logger.logAdShowStart();

        // A null Activity reports event 110 with code 7001, and an invalid ad reports 110 with
        // 7000.
        if (context == null) {
            String errorMsg = "Activity is empty";
            logger.logAdShowFailed(errorMsg);
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(
                        110, null,
                        7001, "Activity is null"));
            }
            return;
        }

        if (!isValid()) {
            String errorMsg = "Ad is invalid";
            logger.logAdShowFailed(errorMsg);
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(
                        110, null,
                        7000, "The ad is invalid"));
            }
            return;
        }
        // Set before the SDK call so that a second showAd fails isValid.
        mHasShown = true;

        // 通知 SDK 广告场景标签
        if (!TextUtils.isEmpty(mMiniAppId)) {
            mTpReward.entryAdScenario(mMiniAppId);
        }

        // mini_app_id 非空时随 showAd 一并传入
        mTpReward.showAd(context, TextUtils.isEmpty(mMiniAppId) ? null : mMiniAppId);
    }

    /**
     * True only when a TPReward exists, this load has not been shown, the SDK reports it ready,
     * and the load is not older than the expiry window. The null check comes first, so isValid is
     * false before any load.
     */
    @Override
    public boolean isValid() {
        return mTpReward != null
                && !mHasShown
                && mTpReward.isReady()
                && !isExpired();
    }

    /**
     * Passes the load timestamp and 14,400,000 ms (4 × 3,600,000) to AdExpirationUtils.
     */
    private boolean isExpired() {
        // 4 小时过期
        return AdExpirationUtils.isAdExpired(mLoadTime, 14400000L);
    }

    /**
     * Returns mEcpm as is: micro units from convertEcpmToMicro, or -1 before any loaded ad has
     * reported info.
     */
    @Override
    public long getC2SRevenueInMacro() {
        return mEcpm;
    }

    /**
     * This adapter is passed to OverseaLoadAdUtil.load as the InitCallBack, and success starts the
     * real load.
     */
    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        loadAdAfterInitSuccess();
    }

    /**
     * Init failure is reported with the same 107/5004 pair used for other load failures, carrying
     * the SDK's code and message. No TPReward is created.
     */
    @Override
    public void onInitFail(int errorCode, String errorMessage) {
        logger.logInitFailed(errorCode, errorMessage);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(
                    107,
                    5004,
                    errorCode,
                    errorMessage));
        }
    }

    /**
     * Only the mini_app_id field is kept. Unparseable or missing input gives an empty id, which
     * turns off the scenario tag at show time.
     */
    @Override
    public void setDevCustomInfo(String devCustomInfo) {
        mMiniAppId = TpUtils.parseMiniAppId(devCustomInfo);
        if (!TextUtils.isEmpty(mMiniAppId)) {
            Log.i(TAG, "setDevCustomInfo: mini_app_id=" + mMiniAppId);
        }
    }

    @Override
    public void setServerSideVerificationOptions(ServerSideVerificationOptions serverSideVerificationOptions) {
    }

    @Override
    public void setVolumeOn(boolean volumeOn) {
    }
}
