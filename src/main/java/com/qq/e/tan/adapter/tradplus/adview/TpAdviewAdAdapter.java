/*
 * Wraps a TradPlus banner so the host SDK can load it and receive one load result through an
 * AdListener. loadAd hands the adapter to OverseaLoadAdUtil with a throttle keyed by the extra
 * info, and that utility calls back onInitSuccess or onInitFail. On success a fresh TPBanner is
 * built with two listeners. The per-layer listener collects one detail map per waterfall or
 * bidding outcome in mMmAdns. The banner listener only records the winning ad info or the error
 * and sets a flag. When the SDK reports that all layers are done, that flag decides whether a
 * loaded or failed event is sent, with the layer details attached.
 */
package com.qq.e.tan.adapter.tradplus.adview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.qq.e.tan.adapter.tradplus.util.TpUtils;
import com.qq.e.tan.adapter.tradplus.util.TradPlusManager;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseAdViewAd;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter for TradPlus Banner ad
 */
public class TpAdviewAdAdapter extends BaseAdViewAd implements OverseaLoadAdUtil.InitCallBack {
    private static final String TAG = "TpAdviewAdAdapter";

    /**
     * Placement id handed to TPBanner.loadAd on every load.
     */
    private final String mPosId;
    /**
     * Extra info string, used here only as the key for the throttle instance in loadAd.
     */
    private final String mExt;

    private TPBanner mTpBanner;
    private AdListener mListener;
    /**
     * Empty means no scenario. A non-empty value from setDevCustomInfo makes each load enter that
     * scenario and pass the id to loadAd.
     */
    private String mMiniAppId = "";
    private final AdapterLogger logger = new AdapterLogger("TradPlus", AdapterLogger.AdType.BANNER);

    /**
     * Winner's eCPM after TpUtils.convertEcpmToMicro. It is -1 until a load succeeds with non-null
     * ad info, and a later load does not reset it.
     */
    private long mEcpm = -1;
    /**
     * One detail map per layer outcome of the current load; cleared when each load starts and read
     * when the result is reported.
     */
    private final List<Map<String, String>> mMmAdns = new ArrayList<>();

    // 瀑布回调
    private TPAdInfo mLoadedAdInfo;
    /**
     * Held until onAdAllLoaded, so the final event goes out only after all layer details have been
     * added to mMmAdns.
     */
    private TPAdError mFailedError;

    // 标记广告加载结果
    private volatile boolean mAdLoaded = false;
    /**
     * Volatile because these flags are written in one SDK callback and read in another. If both
     * are set, the loaded result wins.
     */
    private volatile boolean mAdFailed = false;

    public TpAdviewAdAdapter(Context context, String adType, String placementId, String extraInfo) {
        super(context, adType, placementId, extraInfo);
        this.mPosId = placementId;
        this.mExt = extraInfo;
    }

    @Override
    public void setAdListener(AdListener listener) {
        this.mListener = listener;
    }

    @Override
    public void loadAd() {
        // Only initialisation starts here. The actual load begins from onInitSuccess.
        OverseaLoadAdUtil.load(this, TradPlusManager.getInstance(),
                ThrottleUtil.getInstance(mExt, TpAdviewAdAdapter.class));
    }

    /**
     * Needs a non-null Activity because TPBanner is built from one. Without it, the failure event
     * is sent at once and the SDK is not touched.
     */
    private void loadAdAfterInitSuccess() {
        Activity activity = getActivity();
        if (activity == null) {
            logger.logAdLoadFailed(-1, "Activity is null");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(107, 5004, -1, "Activity is null"));
            }
            return;
        }

        // 清空广告列表
        mMmAdns.clear();
        // Per-load state is reset so that a result left over from an earlier load cannot be
        // reported for this one.
        mAdLoaded = false;
        mLoadedAdInfo = null;
        mAdFailed = false;
        mFailedError = null;

        // 创建Banner广告
        if (mTpBanner != null) {
            // The field is the only reference kept to the old banner, so the old banner is
            // destroyed before the field is replaced.
            mTpBanner.onDestroy();
        }
        mTpBanner = new TPBanner(activity);
        // 设置全层级回调
        mTpBanner.setAllAdLoadListener(new LoadAdEveryLayerListener() {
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
                // Only bidding attempts that end with an error are recorded here.
                if (error != null) {
                    mMmAdns.add(TpUtils.buildLayerFailedDetail(error, adInfo));
                }
            }
        });

        // 设置广告回调
        mTpBanner.setAdListener(new BannerAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo adInfo) {
                logger.logAdLoaded(adInfo != null ? adInfo.toString() : "");
                if (adInfo != null) {
                    mEcpm = TpUtils.convertEcpmToMicro(adInfo.ecpm);
                }
                mLoadedAdInfo = adInfo;
                mAdLoaded = true;
            }

            @Override
            public void onAdLoadFailed(TPAdError error) {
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
            }
        });

        // 加载广告
        if (TextUtils.isEmpty(mMiniAppId)) {
            // Without a scenario id the plain load is used. With one, the scenario is entered
            // first and the same id is passed to loadAd.
            mTpBanner.loadAd(mPosId);
        } else {
            mTpBanner.entryAdScenario(mMiniAppId);
            mTpBanner.loadAd(mPosId, mMiniAppId);
        }
    }

    /**
     * Builds the winner's mediation info from adInfo. It also builds the list of other layers by
     * passing mMmAdns through the TpUtils dedup and winner filter. With a null adInfo, the extra
     * info stays null and no winner id is filtered.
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

    /**
     * The failure event carries a copy of every layer detail, not deduplicated, so a later clear
     * of mMmAdns does not change the list the listener received.
     */
    private void notifyAdFailed(TPAdError error) {
        if (mListener != null) {
            int code = error != null ? error.getErrorCode() : -1;
            String msg = error != null ? error.getErrorMsg() : "Unknown error";
            List<Map<String, String>> mediationInfo = new ArrayList<>(mMmAdns);
            mListener.onAdEvent(new AdEvent(107, 5004,
                    code, msg, mediationInfo));
        }
    }

    @Override
    public void destroy() {
        if (mTpBanner != null) {
            mTpBanner.onDestroy();
            mTpBanner = null;
        }
    }

    @Override
    public View getAdView() {
        Log.i(TAG, "getAdView, mTpBanner: " + mTpBanner);
        // Null before the first successful init and after destroy.
        return mTpBanner;
    }

    @Override
    public long getC2SRevenueInMacro() {
        return mEcpm;
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        loadAdAfterInitSuccess();
    }

    @Override
    public void onInitFail(int errorCode, String errorMsg) {
        logger.logInitFailed(errorCode, errorMsg);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(107, 5004, errorCode, errorMsg));
        }
    }

    @Override
    public void setDevCustomInfo(String customInfo) {
        // This must be called before loadAd to affect a load, because mMiniAppId is read only when
        // the load starts.
        mMiniAppId = TpUtils.parseMiniAppId(customInfo);
        if (!TextUtils.isEmpty(mMiniAppId)) {
            Log.i(TAG, "setDevCustomInfo: mini_app_id=" + mMiniAppId);
        }
    }
}
