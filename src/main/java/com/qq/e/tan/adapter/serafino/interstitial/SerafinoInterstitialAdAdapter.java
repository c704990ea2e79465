/*
 * Adapts an AdSurge interstitial to the host's BaseInterstitialAd contract. loadAd goes through
 * OverseaLoadAdUtil with this adapter as the init callback, and only after onInitSuccess is an
 * InterstitialAd built and loaded with this adapter as its listener. Each SDK callback is logged
 * and turned into an AdEvent on the proxy listener, so the host never sees SDK types. A per-load
 * mHasShown flag, set by showAd and cleared by onAdLoaded, lets each loaded ad be shown once.
 */
package com.qq.e.tan.adapter.serafino.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgeAdError;
import com.adsurge.adn.ads.interstitial.InterstitialAd;
import com.adsurge.adn.ads.interstitial.InterstitialAdListener;
import com.qq.e.tan.adapter.serafino.util.SerafinoManager;
import com.qq.e.tan.adapter.util.AdListenerProxy;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseInterstitialAd;

/**
 * AdSurge SDK 插屏广告适配器
 *
 */
public class SerafinoInterstitialAdAdapter extends BaseInterstitialAd
        implements OverseaLoadAdUtil.InitCallBack, InterstitialAdListener {
    private static final String TAG = "SerafinoInterstitialAdAdapter";

    /** 日志助手 */
    private final AdapterLogger logger =
            new AdapterLogger("AdSurge", AdapterLogger.AdType.INTERSTITIAL);

    private final AdListenerProxy mListener = new AdListenerProxy();
    private final String mPosId;
    private final String mExt;

    /** 竞价响应回传的 Payload */
    private String mPayload;

    private InterstitialAd mInterstitialAd;

    /**
     * True from the moment showAd hands the ad to the SDK until the next onAdLoaded. isValid reads
     * it, so a second showAd on the same load fails with 7000 instead of reaching the SDK.
     */
    private boolean mHasShown;

    public SerafinoInterstitialAdAdapter(Context context, String adnAppId, String adnPosId, String ext) {
        super(context, adnAppId, adnPosId, ext);
        this.mPosId = adnPosId;
        this.mExt = ext;
    }

    @Override
    public void setAdListener(AdListener listener) {
        mListener.setListener(listener);
    }

    @Override
    public void loadAd() {
        // Passes this adapter as the init callback, so loading continues in onInitSuccess or ends
        // in onInitFail. The throttle instance is keyed by mExt and this class.
        OverseaLoadAdUtil.load(this,
                SerafinoManager.getInstance(),
                ThrottleUtil.getInstance(mExt, SerafinoInterstitialAdAdapter.class));
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        loadAdAfterInitSuccess();
    }

    @Override
    public void onInitFail(int errCode, String msg) {
        logger.logInitFailed(errCode, msg);
        // An init failure is reported with the same 107/5004 event as a load failure, carrying the
        // SDK's own code and message.
        mListener.onAdEvent(new AdEvent(107, 5004,
                errCode, msg));
    }

    /**
     * 初始化成功后加载广告
     */
    private void loadAdAfterInitSuccess() {
        Context context = getContext();
        // Without a context no InterstitialAd can be built, so the load ends here with code -2 and
        // message context_error.
        if (context == null) {
            mListener.onAdEvent(new AdEvent(107,
                    5004,
                    -2, "context_error"));
            return;
        }

        // 创建 InterstitialAd 实例
        mInterstitialAd = new InterstitialAd(context, mPosId);

        // 构建广告配置
        AdConfig.Builder configBuilder = new AdConfig.Builder();

        // 设置 payload
        if (!TextUtils.isEmpty(mPayload)) {
            // Null or empty payloads are skipped, so a load without bidding sends none. The field
            // is read only at this step, so setPayload affects only loads that reach here after it
            // was called.
            configBuilder.payload(mPayload);
        }

        // 加载广告
        mInterstitialAd.loadAd(configBuilder.build(), this);
    }

    @Override
    public void showAd(Activity activity) {
        logger.logAdShowStart();
        // The activity check runs before the validity check, so an unloaded ad shown with a null
        // activity reports 7001, not 7000.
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
                    "Ad is invalid"));
            return;
        }

        // Marked before calling the SDK, so isValid is already false if showAd is called again
        // while this show is running.
        mHasShown = true;
        mInterstitialAd.showAd(activity);
    }

    @Override
    public boolean isValid() {
        // An ad is valid only when it exists, the SDK reports it usable and it has not been shown.
        // For example, after a load and one showAd this returns false until the next onAdLoaded.
        return mInterstitialAd != null && mInterstitialAd.isValid() && !mHasShown;
    }

    @Override
    public void setPayload(String payload) {
        this.mPayload = payload;
    }

    // ==================== InterstitialAdListener 回调 ====================

    @Override
    public void onAdLoaded(AdSurgeAd ad) {
        logger.logAdLoaded();
        // Clearing the flag here is what makes a fresh load showable again after an earlier show.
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
}
