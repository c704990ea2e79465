/*
 * Provides rewarded video on top of an InMobi interstitial object. It follows the same
 * init-then-load path as the interstitial adapter: loadAd refreshes privacy settings and passes
 * this object as the init callback to OverseaLoadAdUtil, and onInitSuccess builds and loads the
 * ad. The inner listener stamps the load time, clears the shown flag and forwards SDK callbacks as
 * AdEvents, including a reward event when rewards unlock. The listener is held directly and may be
 * null, so every dispatch is guarded. Dismissal or a display failure drops the SDK object, so a
 * new loadAd is needed before showing again.
 */
package com.qq.e.tan.adapter.inmobi.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.qq.e.tan.adapter.inmobi.util.InMobiManager;
import com.qq.e.tan.adapter.inmobi.util.InMobiUtils;
import com.qq.e.tan.adapter.util.AdExpirationUtils;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.api.ServerSideVerificationOptions;
import com.qq.e.tan.interfaces.BaseRewardAd;

import java.util.Map;

/**
 * InMobi激励视频广告适配器
 */
public class InMobiRewardVideoAdAdapter extends BaseRewardAd implements OverseaLoadAdUtil.InitCallBack {
    private static final String TAG = "InMobiRewardVideoAdAdapter";
    
    private final long mPlacementId;
    private final String mExt;
    /**
     * Set to null by onAdDismissed and onAdDisplayFailed, which keeps isValid false until the next
     * successful init builds a new instance.
     */
    private InMobiInterstitial mRewardedAd; // InMobi使用Interstitial实现激励视频
    /**
     * Read only when loadAdAfterInitSuccess starts the load.
     */
    private String mPayload;
    private long mLoadTime;
    /**
     * Cleared on load success and set by showAd right after show() is called.
     */
    private boolean mHasShown;
    /**
     * Null until setAdListener is called; each event site checks it before dispatching.
     */
    private AdListener mListener;
    
    // 日志工具
    private final AdapterLogger logger = new AdapterLogger("InMobi", AdapterLogger.AdType.REWARD_VIDEO);
    // InMobi广告相关数据
    private AdMetaInfo mAdMetaInfo;

    public InMobiRewardVideoAdAdapter(Context context, String appId, String placementId, String ext) {
        super(context, appId, placementId, ext);
        this.mPlacementId = InMobiUtils.parsePlacementId(placementId);
        this.mExt = ext;
    }

    @Override
    public void setAdListener(AdListener listener) {
        this.mListener = listener;
    }

    @Override
    public void loadAd() {
        // 更新隐私权限设置
        InMobiManager.getInstance().updatePrivacySettings();
        // The throttle is looked up per ext string and adapter class, and the init outcome returns
        // through onInitSuccess or onInitFail.
        OverseaLoadAdUtil.load(this, InMobiManager.getInstance(),
            ThrottleUtil.getInstance(mExt, InMobiRewardVideoAdAdapter.class));
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        // Delegates to loadAdAfterInitSuccess, which subclasses may override because it is
        // protected.
        loadAdAfterInitSuccess();
    }

    @Override
    public void onInitFail(int reason, String errorMsg) {
        // 使用统一日志
        logger.logInitFailed(reason, errorMsg);
        if(mListener != null){
            mListener.onAdEvent(new AdEvent(107, 5004, reason, errorMsg));
        }
    }

    protected void loadAdAfterInitSuccess() {
        Context context = getContext();
        if (context == null) {
            if(mListener != null){
                // Without a context the SDK object cannot be built, so an error event with reason
                // -2 is sent and nothing loads.
                mListener.onAdEvent(new AdEvent(107, 5004, -2, "context_error"));
            }
            return;
        }

        // 创建InMobi激励插屏广告实例 (InMobi实现激励视频的方式)
        mRewardedAd = new InMobiInterstitial(context, mPlacementId, new InternalListener());
        // A non-empty payload is loaded as bytes in the platform default charset; otherwise a
        // plain load is requested.
        if (!TextUtils.isEmpty(mPayload)) {
            mRewardedAd.load(mPayload.getBytes());
        } else {
            mRewardedAd.load();
        }
    }

    @Override
    public boolean isValid() {
        // Example: after showAd has called show(), mHasShown is true, so a second showAd call
        // fails with code 7000 even while the same SDK object still reports ready.
        return mRewardedAd != null && mRewardedAd.isReady() && !mHasShown && !isExpired();
    }

    @Override
    public void showAd() {
        // The no-argument form passes null; the show path never uses the activity.
        showAd(null);
    }

    @Override
    public void showAd(Activity activity) {
        // 使用统一日志
        logger.logAdShowStart();
        
        if (!isValid()) {
            String errorMsg = "The ad is invalid";
            logger.logAdShowFailed(errorMsg);
            if(mListener != null){
                mListener.onAdEvent(new AdEvent(110, null, 7000, errorMsg));
            }
            return;
        }

        mRewardedAd.show();
        // Set right after show() rather than in onAdDisplayed, so isValid turns false before any
        // SDK callback arrives.
        mHasShown = true;
    }

    private boolean isExpired() {
        // 4小时过期检查
        boolean expired = AdExpirationUtils.isAdExpired(mLoadTime, 14400000L);
        return expired;
    }

    @Override
    public void setVolumeOn(boolean on) {
        // InMobi支持设置音量状态
        Log.i(TAG, "setVolumeOn: " + on);
        // 这个全局生效
         InMobiSdk.setApplicationMuted(!on);
    }

    @Override
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        // The options are ignored; only a log line records the call.
        Log.i(TAG, "ServerSideVerification not supported by InMobi");
    }

    @Override
    public void setPayload(String payload) {
        this.mPayload = payload;
    }

    private class InternalListener extends InterstitialAdEventListener {
        @Override
        public void onAdLoadSucceeded(InMobiInterstitial interstitial, AdMetaInfo adMetaInfo) {
            // 使用统一日志
            logger.logAdLoaded();
            mAdMetaInfo = adMetaInfo;
            mLoadTime = System.currentTimeMillis();
            mHasShown = false;
            if(mListener != null){
                // Two events go out on success, 100 and then 201, in that order.
                mListener.onAdEvent(new AdEvent(100));
                mListener.onAdEvent(new AdEvent(201));
            }
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus adRequestStatus) {
            // The code is the enum position of the SDK status, so its value depends on that enum's
            // declaration order.
            int errorCode = adRequestStatus.getStatusCode().ordinal();
            String errorMessage = adRequestStatus.getMessage();
            
            // 使用统一日志
            logger.logAdLoadFailed(errorCode, errorMessage);
            
            if(mListener != null){
                mListener.onAdEvent(new AdEvent(107, 5004, errorCode, errorMessage));
            }
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial interstitial) {
            // InMobi特有的显示前回调
            Log.i(TAG, "onAdWillDisplay");
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial interstitial, AdMetaInfo adMetaInfo) {
            // 使用统一日志
            logger.logAdShown();
            if(mListener != null){
                mListener.onAdEvent(new AdEvent(102));
            }
        }

        @Override
        public void onAdImpression(InMobiInterstitial interstitial) {
            logger.logAdImpressed();
            if(mListener != null){
                mListener.onAdEvent(new AdEvent(103));
            }
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial interstitial) {
            String errorMsg = "onAdDisplayFailed";
            
            // 使用统一日志
            logger.logAdShowFailed(errorMsg);
            // Dropping the SDK object makes isValid false, so the caller must load again before
            // the next show.
            mRewardedAd = null;
            
            if(mListener != null){
                mListener.onAdEvent(new AdEvent(110, null, -1, errorMsg));
            }
        }

        @Override
        public void onAdDismissed(InMobiInterstitial interstitial) {
            // 使用统一日志
            logger.logAdClosed();
            // Clearing the instance after close means a finished ad cannot be shown twice, and a
            // fresh loadAd is required.
            mRewardedAd = null;
            if(mListener != null){
                mListener.onAdEvent(new AdEvent(106));
            }
        }

        @Override
        public void onAdClicked(InMobiInterstitial interstitial, Map<Object, Object> params) {
            // 使用统一日志
            logger.logAdClicked();
            if(mListener != null){
                mListener.onAdEvent(new AdEvent(105));
            }
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial interstitial, Map<Object, Object> rewards) {
            // 使用统一日志
            logger.logRewardEarned();
            if(mListener != null){
                // The reward event carries an empty string; the rewards map from the SDK is not
                // forwarded.
                mListener.onAdEvent(new AdEvent(104, ""));
            }
        }

        // InMobi特有的回调方法
        @Override
        public void onUserLeftApplication(InMobiInterstitial interstitial) {
            // Only logged; nothing reaches the listener.
            Log.i(TAG, "onUserLeftApplication");
        }
    }
}
