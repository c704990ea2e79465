/*
 * Wraps a TradPlus interstitial so the host SDK can load it, receive one load result and show the
 * ad once. It uses the same init path as the banner adapter: OverseaLoadAdUtil calls
 * onInitSuccess, which builds a new TPInterstitial, and layer details collected by the per-layer
 * listener are attached when onAdAllLoaded reports the flagged result. The ad listener also stamps
 * the load time and clears the shown flag. isValid combines these with the SDK's readiness and a
 * four-hour expiry, and showAd only shows the ad when isValid holds. Impression, click and close
 * callbacks are forwarded to the AdListener as events.
 */
package com.qq.e.tan.adapter.tradplus.interstitial;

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
import com.qq.e.tan.interfaces.BaseInterstitialAd;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter for TradPlus Interstitial ad
 */
public class TpInterstitialAdAdapter extends BaseInterstitialAd implements OverseaLoadAdUtil.InitCallBack {
    private static final String TAG = "TpInterstitialAdAdapter";

    /**
     * Placement id given to the TPInterstitial constructor.
     */
    private final String mPosId;
    /**
     * Extra info string, used here only as the key for the throttle instance in loadAd.
     */
    private final String mExt;

    private TPInterstitial mTpInterstitial;
    private AdListener mListener;
    /**
     * Read only in showAd. A non-empty value enters that scenario and is passed to showAd; an
     * empty one passes null.
     */
    private String mMiniAppId = "";
    private final AdapterLogger logger = new AdapterLogger("TradPlus", AdapterLogger.AdType.INTERSTITIAL);

    /**
     * Wall-clock time of the last successful load, which the expiry check measures from. It stays
     * 0 until a load succeeds.
     */
    private long mLoadTime;
    /**
     * Winner's eCPM after TpUtils.convertEcpmToMicro; -1 until a load succeeds with non-null ad
     * info, and not reset on reload.
     */
    private long mEcpm = -1;
    /**
     * Set when showAd passes isValid and cleared only on a new successful load, so each loaded ad
     * is shown through this adapter at most once.
     */
    private boolean mHasShown;
    /**
     * One detail map per layer outcome of the current load; cleared when each load starts and read
     * when the result is reported.
     */
    private final List<Map<String, String>> mMmAdns = new ArrayList<>();

    // 瀑布回调
    private TPAdInfo mLoadedAdInfo;
    /**
     * Held until onAdAllLoaded so the final event includes all layer details.
     */
    private TPAdError mFailedError;

    // 标记广告加载结果
    private volatile boolean mAdLoaded = false;
    /**
     * Volatile because the flags are written and read in different SDK callbacks. If both are set,
     * the loaded result wins.
     */
    private volatile boolean mAdFailed = false;

    public TpInterstitialAdAdapter(Context context, String adType, String placementId, String extraInfo) {
        super(context, adType, placementId, extraInfo);
        mPosId = placementId;
        mExt = extraInfo;
    }

    @Override
    public void setAdListener(AdListener listener) {
        this.mListener = listener;
    }

    @Override
    public void loadAd() {
        // Only initialisation starts here. The load itself begins from onInitSuccess.
        OverseaLoadAdUtil.load(this, TradPlusManager.getInstance(),
                ThrottleUtil.getInstance(mExt, TpInterstitialAdAdapter.class));
    }

    private void loadAdAfterInitSuccess() {
        Activity activity = getActivity();
        // TPInterstitial is built from an Activity. Without one, the failure event is sent at
        // once.
        if (activity == null) {
            logger.logAdLoadFailed(-1, "Activity is null");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(107, 5004, -1, "Activity is null"));
            }
            return;
        }

        // 清空广告列表
        mMmAdns.clear();
        // Reset so that a result from an earlier load cannot be reported for this one.
        mAdLoaded = false;
        mLoadedAdInfo = null;
        mAdFailed = false;
        mFailedError = null;

        // 创建插屏广告
        if (mTpInterstitial != null) {
            // The field is the only reference kept, so the old instance is destroyed before being
            // replaced.
            mTpInterstitial.onDestroy();
        }
        // The placement id is bound here, so loadAd takes no arguments, and the scenario id is
        // used only at show time.
        mTpInterstitial = new TPInterstitial(activity, mPosId);

        // 设置全层级回调
        mTpInterstitial.setAllAdLoadListener(new LoadAdEveryLayerListener() {
            @Override
            public void oneLayerLoadStart(TPAdInfo adInfo) {
            }

            @Override
            public void oneLayerLoaded(TPAdInfo adInfo) {
                Log.d(TAG, "oneLayerLoaded: " + (adInfo != null ? adInfo.adSourceName : "null"));
                // Loaded layers record their load time; a null adInfo gives 0.
                mMmAdns.add(TpUtils.buildLayerLoadedDetail(adInfo, adInfo != null ? adInfo.loadTime : 0));
            }

            @Override
            public void oneLayerLoadFailed(TPAdError error, TPAdInfo adInfo) {
                Log.d(TAG, "oneLayerLoadFailed: " + (adInfo != null ? adInfo.adSourceName : "null"));
                mMmAdns.add(TpUtils.buildLayerFailedDetail(error, adInfo));
            }

            @Override
            public void onAdAllLoaded(boolean isLoadedAd) {
                Log.d(TAG, "onAdAllLoaded: " + isLoadedAd);
                // 根据结果通知加载成功或失败
                if (mAdLoaded) {
                    notifyAdLoaded(mLoadedAdInfo);
                } else if (mAdFailed) {
                    notifyAdFailed(mFailedError);
                }
            }

            @Override
            public void onAdIsLoading(String adSourceId) {}

            @Override
            public void onAdStartLoad(String adSourceId) {}

            @Override
            public void onBiddingStart(TPAdInfo adInfo) {
            }

            @Override
            public void onBiddingEnd(TPAdInfo adInfo, TPAdError error) {
                Log.d(TAG, "onBiddingEnd: " + (adInfo != null ? adInfo.adSourceName : "null")
                        + ", error: " + (error != null ? error.getErrorMsg() : "none"));
                // Only bidding attempts that end with an error are recorded.
                if (error != null) {
                    mMmAdns.add(TpUtils.buildLayerFailedDetail(error, adInfo));
                }
            }
        });

        // 设置广告回调
        mTpInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo adInfo) {
                logger.logAdLoaded(adInfo != null ? adInfo.toString() : "");
                // The timestamp and shown flag are reset here, so a fresh load becomes showable
                // again even after an earlier ad was shown.
                mLoadTime = System.currentTimeMillis();
                mHasShown = false;
                if (adInfo != null) {
                    mEcpm = TpUtils.convertEcpmToMicro(adInfo.ecpm);
                }
                mLoadedAdInfo = adInfo;
                mAdLoaded = true;
            }

            @Override
            public void onAdFailed(TPAdError error) {
                int code = error != null ? error.getErrorCode() : -1;
                String msg = error != null ? error.getErrorMsg() : "Unknown error";
                logger.logAdLoadFailed(code, msg);
                mFailedError = error;
                mAdFailed = true;
            }

            @Override
            public void onAdImpression(TPAdInfo adInfo) {
                logger.logAdShown();
                logger.logAdImpressed();
                if (mListener != null) {
                    // An impression sends two events in this order, 102 then 103, whereas the
                    // banner adapter sends only 103.
                    mListener.onAdEvent(new AdEvent(102));
                    mListener.onAdEvent(new AdEvent(103));
                }
            }

            @Override
            public void onAdClicked(TPAdInfo adInfo) {
                logger.logAdClicked();
                if (mListener != null) {
                    mListener.onAdEvent(new AdEvent(105));
                }
            }

            @Override
            public void onAdClosed(TPAdInfo adInfo) {
                logger.logAdClosed();
                if (mListener != null) {
                    mListener.onAdEvent(new AdEvent(106));
                }
            }

            @Override
            public void onAdVideoStart(TPAdInfo adInfo) {
                Log.d(TAG, "onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(TPAdInfo adInfo) {
                Log.d(TAG, "onAdVideoEnd");
            }

            @Override
            public void onAdVideoError(TPAdInfo adInfo, TPAdError error) {
                int code = error != null ? error.getErrorCode() : -1;
                String msg = error != null ? error.getErrorMsg() : "Unknown error";
                // Video errors are only logged. They change no load flag and send no event to the
                // listener.
                Log.w(TAG, "onAdVideoError: code=" + code + ", msg=" + msg);
            }
        });

        // 加载广告
        mTpInterstitial.loadAd();
    }

    /**
     * Builds the winner's mediation info from adInfo and a list of the other layers via the
     * TpUtils dedup and winner filter. With a null adInfo, the extra info stays null and no winner
     * id is filtered.
     */
    private void notifyAdLoaded(TPAdInfo adInfo) {
        if (mListener != null) {
            String winnerAdSourceId = null;
            Map<String, String> mediationExtraInfo = null;
            if (adInfo != null) {
                winnerAdSourceId = adInfo.adSourceId;
                mediationExtraInfo = TpUtils.buildMediationExtraInfo(
                        adInfo.adSourceName, adInfo.adSourceId, adInfo.ecpmPrecision,
                        TpUtils.getUnitIdFromConfigBean(adInfo), adInfo.loadTime);
            }
            // 去重后过滤掉胜出广告网络
            List<Map<String, String>> dedup = TpUtils.deduplicateByPlacementId(mMmAdns);
            List<Map<String, String>> losers = TpUtils.filterOutWinner(dedup, winnerAdSourceId);
            mListener.onAdEvent(new AdEvent(100, mediationExtraInfo, losers));
        }
    }

    private void notifyAdFailed(TPAdError error) {
        if (mListener != null) {
            int code = error != null ? error.getErrorCode() : -1;
            String msg = error != null ? error.getErrorMsg() : "Unknown error";
            // A copy is sent, so clearing mMmAdns on the next load does not alter the list the
            // listener holds.
            List<Map<String, String>> mediationInfo = new ArrayList<>(mMmAdns);
            mListener.onAdEvent(new AdEvent(107, 5004,
                    code, msg, mediationInfo));
        }
    }

    @Override
    public void showAd(Activity activity) {
        logger.logAdShowStart();
        // A null Activity is reported with code 7001 before validity is checked.
        if (activity == null) {
            logger.logAdShowFailed("Activity is empty");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110, null, 7001, "Activity is null"));
            }
            return;
        }

        // Not loaded, already shown, not ready in the SDK, or expired all lead to the same event
        // with code 7000.
        if (isValid()) {
            // Marked before showing, so a second showAd call fails validity even if the close
            // callback has not arrived yet.
            mHasShown = true;
            if (!TextUtils.isEmpty(mMiniAppId)) {
                mTpInterstitial.entryAdScenario(mMiniAppId);
            }
            mTpInterstitial.showAd(activity, TextUtils.isEmpty(mMiniAppId) ? null : mMiniAppId);
        } else {
            logger.logAdShowFailed("Ad is invalid");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110, null, 7000, "Ad is invalid"));
            }
        }
    }

    @Override
    public boolean isValid() {
        // Checks run left to right, so a null mTpInterstitial returns false before isReady is
        // called.
        if (mTpInterstitial == null || mHasShown || !mTpInterstitial.isReady() || isExpired()) {
            return false;
        }
        return true;
    }

    // 广告加载后 4 小时过期
    private boolean isExpired() {
        // 14400000 ms is 4 × 3600 × 1000. The comparison with the current time is made inside
        // AdExpirationUtils.
        return AdExpirationUtils.isAdExpired(mLoadTime, 14400000L);
    }

    @Override
    public long getC2SRevenueInMacro() {
        // Returns -1 if no load has succeeded with ad info; otherwise it returns the last winner's
        // converted eCPM.
        return mEcpm;
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        // The SDK is initialised at this point, so the load can start.
        loadAdAfterInitSuccess();
    }

    @Override
    public void onInitFail(int errorCode, String errorMsg) {
        logger.logInitFailed(errorCode, errorMsg);
        if (mListener != null) {
            // Init failure is reported with the same 107/5004 form as a load failure, without
            // layer details.
            mListener.onAdEvent(new AdEvent(107, 5004, errorCode, errorMsg));
        }
    }

    @Override
    public void setDevCustomInfo(String customInfo) {
        // Takes effect at the next showAd, since mMiniAppId is read only there.
        mMiniAppId = TpUtils.parseMiniAppId(customInfo);
        if (!TextUtils.isEmpty(mMiniAppId)) {
            Log.i(TAG, "setDevCustomInfo: mini_app_id=" + mMiniAppId);
        }
    }
}
