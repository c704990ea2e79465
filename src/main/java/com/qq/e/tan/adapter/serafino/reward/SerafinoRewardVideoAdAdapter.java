/*
 * Adapts an AdSurge rewarded video to BaseRewardAd along the same path as the interstitial
 * adapter. loadAd goes through OverseaLoadAdUtil, onInitSuccess builds and loads a RewardedAd, and
 * each SDK callback becomes an AdEvent on the proxy listener. Before loading, the sound setting
 * from setVolumeOn and any bidding payload from setPayload are copied into the AdConfig, so both
 * must be set before the load reaches that step. mHasShown limits each loaded ad to one show, and
 * onUserEarnedReward forwards the reward type and amount as event 104.
 */
package com.qq.e.tan.adapter.serafino.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgeAdError;
import com.adsurge.adn.ads.rewarded.RewardItem;
import com.adsurge.adn.ads.rewarded.RewardedAd;
import com.adsurge.adn.ads.rewarded.RewardedAdListener;
import com.qq.e.tan.adapter.serafino.util.SerafinoManager;
import com.qq.e.tan.adapter.util.AdListenerProxy;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.api.ServerSideVerificationOptions;
import com.qq.e.tan.interfaces.BaseRewardAd;

/**
 * AdSurge SDK 激励视频广告适配器
 *
 */
public class SerafinoRewardVideoAdAdapter extends BaseRewardAd
        implements OverseaLoadAdUtil.InitCallBack, RewardedAdListener {
    private static final String TAG = "SerafinoRewardVideoAdAdapter";

    /** 日志助手 */
    private final AdapterLogger logger =
            new AdapterLogger("AdSurge", AdapterLogger.AdType.REWARD_VIDEO);

    private final AdListenerProxy mListener = new AdListenerProxy();
    private final String mExt;
    private final String mPosId;

    /** 竞价响应回传的 Payload */
    private String mPayload;

    /** 是否开启声音，默认开启 */
    private boolean mVolumeOn = true;

    /**
     * Null until the first successful init, which keeps isValid false before any load. Each later
     * init replaces it.
     */
    private RewardedAd mRewardedVideoAd;

    /**
     * Set by showAd and cleared by onAdLoaded, so each loaded ad can be shown once. A repeat
     * showAd ends with the 7000 event.
     */
    private boolean mHasShown;

    public SerafinoRewardVideoAdAdapter(
            Context context, String adnAppId, String adnPosId, String ext) {
        super(context, adnAppId, adnPosId, ext);
        this.mExt = ext;
        this.mPosId = adnPosId;
    }

    @Override
    public void setAdListener(AdListener listener) {
        mListener.setListener(listener);
    }

    @Override
    public void loadAd() {
        // This adapter is the init callback, so the actual load happens in onInitSuccess and an
        // init error ends in onInitFail.
        OverseaLoadAdUtil.load(this,
                SerafinoManager.getInstance(),
                ThrottleUtil.getInstance(mExt, SerafinoRewardVideoAdAdapter.class));
    }

    /**
     * 初始化成功后加载广告
     */
    private void loadAdAfterInitSuccess() {
        Context context = getContext();
        if (context == null) {
            // Ends the load with code -2 when no context is available, before any RewardedAd or
            // config is built.
            mListener.onAdEvent(new AdEvent(107,
                    5004,
                    -2, "context_error"));
            return;
        }

        // 创建 RewardedAd 实例
        mRewardedVideoAd = new RewardedAd(context, mPosId);

        // 构建广告配置
        AdConfig.Builder configBuilder = new AdConfig.Builder();

        // 设置音量状态
        if (mVolumeOn) {
            // Sound defaults to on. setVolumeOn(false) before loading maps to MUTED here, and
            // changing it later has no effect on an ad already built.
            configBuilder.mute(AdConfig.SoundState.UNMUTED);
        } else {
            configBuilder.mute(AdConfig.SoundState.MUTED);
        }

        // 设置 payload
        if (!TextUtils.isEmpty(mPayload)) {
            // Null or empty payloads are left out of the config. A non-empty one is sent with this
            // load only if setPayload ran before this step.
            configBuilder.payload(mPayload);
        }

        // 加载广告
        mRewardedVideoAd.loadAd(configBuilder.build(), this);
    }

    @Override
    public void showAd() {
        // Takes the activity from the base class. When getActivity returns null, the show ends
        // with the 7001 event instead of reaching the SDK.
        showAd(getActivity());
    }

    @Override
    public void showAd(Activity activity) {
        logger.logAdShowStart();
        // The null-activity check comes first, so it wins over the validity check when both fail.
        if (activity == null) {
            logger.logAdShowFailed("Activity is null");
            mListener.onAdEvent(new AdEvent(110,
                    null, 7001,
                    "Activity is null"));
            return;
        }

        if (!isValid()) {
            logger.logAdShowFailed("The ad is invalid");
            mListener.onAdEvent(new AdEvent(110,
                    null, 7000,
                    "The ad is invalid"));
            return;
        }

        // Marked before the SDK call, so isValid is already false for any showAd that arrives
        // during this show.
        mHasShown = true;
        mRewardedVideoAd.showAd(activity);
    }

    @Override
    public boolean isValid() {
        // Requires a built ad that the SDK reports usable and that has not been shown since its
        // last onAdLoaded.
        return mRewardedVideoAd != null && mRewardedVideoAd.isValid() && !mHasShown;
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        loadAdAfterInitSuccess();
    }

    @Override
    public void onInitFail(int errCode, String msg) {
        logger.logInitFailed(errCode, msg);
        // Init failure uses the same 107/5004 event as a load failure, with the SDK's code and
        // message.
        mListener.onAdEvent(new AdEvent(107, 5004, errCode, msg));
    }

    // ==================== RewardedAdListener 回调 ====================

    @Override
    public void onUserEarnedReward(AdSurgeAd ad, RewardItem rewardItem) {
        logger.logRewardEarned();
        // A null reward item still produces event 104, with an empty type and a zero amount, so
        // the host is told of the reward either way.
        if (rewardItem != null) {
            mListener.onAdEvent(new AdEvent(104,
                    rewardItem.getType(), rewardItem.getAmount()));
        } else {
            mListener.onAdEvent(new AdEvent(104, "", 0));
        }
    }

    @Override
    public void onAdLoaded(AdSurgeAd ad) {
        logger.logAdLoaded();
        // Resetting here lets a new load be shown after an earlier ad was already shown.
        mHasShown = false;
        mListener.onAdEvent(new AdEvent(100));
    }

    @Override
    public void onAdFailed(AdSurgeAdError error) {
        int errorCode = error.getErrorCode();
        String errorMsg = error.getErrorMsg();
        logger.logAdLoadFailed(errorCode, errorMsg);
        mListener.onAdEvent(new AdEvent(107,
                5004, errorCode, errorMsg));
    }

    @Override
    public void onAdShowFailed(AdSurgeAd ad, AdSurgeAdError error) {
        int errorCode = error.getErrorCode();
        String errorMsg = error.getErrorMsg();
        logger.logAdShowFailed(errorCode, errorMsg);
        mListener.onAdEvent(new AdEvent(110,
                null, errorCode, errorMsg));
    }

    @Override
    public void onAdImpression(AdSurgeAd ad) {
        logger.logAdImpressed();
        mListener.onAdEvent(new AdEvent(103));
    }

    @Override
    public void onAdClicked(AdSurgeAd ad) {
        logger.logAdClicked();
        mListener.onAdEvent(new AdEvent(105));
    }

    @Override
    public void onAdDismissed(AdSurgeAd ad) {
        logger.logAdClosed();
        mListener.onAdEvent(new AdEvent(106));
    }

    /**
     * 设置竞价响应回传的 Payload
     * <p>Payload 会在加载广告时传递给 AdConfig
     *
     * @param payload 竞价响应回传的 Payload
     */
    @Override
    public void setPayload(String payload) {
        // Only stored here; the next load reads it when it builds its AdConfig.
        this.mPayload = payload;
    }

    /**
     * 设置是否全局开启声音
     * <p>此方法需在loadAd方法之前调用，会影响loadAd之后产生的广告
     *
     * @param volumeOn true - 开启声音，false - 关闭声音
     */
    @Override
    public void setVolumeOn(boolean volumeOn) {
        // Read only in loadAdAfterInitSuccess, so it applies to loads whose init completes after
        // this call.
        this.mVolumeOn = volumeOn;
    }

    /**
     * 空实现，仅用于接口兼容
     */
    @Override
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }
}
