/*
 * Wraps an InMobi interstitial behind the BaseInterstitialAd contract. loadAd refreshes privacy
 * settings and hands this object, as the init callback, to OverseaLoadAdUtil together with a
 * throttle keyed by the ext string and this class. onInitSuccess then builds the
 * InMobiInterstitial and starts the load, while onInitFail only reports an error event. The inner
 * listener records load time and shown state and turns SDK callbacks into AdEvents on the shared
 * proxy. Payload and listener should be set before loadAd so that init success sees them.
 */
package com.qq.e.tan.adapter.inmobi.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.qq.e.tan.adapter.inmobi.util.InMobiManager;
import com.qq.e.tan.adapter.inmobi.util.InMobiUtils;
import com.qq.e.tan.adapter.util.AdExpirationUtils;
import com.qq.e.tan.adapter.util.AdListenerProxy;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseInterstitialAd;

import java.util.Map;

/**
 * InMobi插屏广告适配器
 */
public class InMobiInterstitialAdAdapter extends BaseInterstitialAd implements OverseaLoadAdUtil.InitCallBack {
    private static final String TAG = "InMobiInterstitialAdAdapter";
    
    private final String mExt;
    /**
     * Parsed once in the constructor; onInitSuccess refuses to load when the parsed value is 0.
     */
    private final long mPlacementId;
    private InMobiInterstitial mInterstitial;
    /**
     * Optional payload from setPayload; it is read only when onInitSuccess starts the load, so
     * setting it later has no effect on a load already started.
     */
    private String mPayload;
    /**
     * Set only in onAdLoadSucceeded and used by isExpired as the start of the ad's age; it stays 0
     * until a load succeeds.
     */
    private long mLoadTime;
    /**
     * Cleared on each successful load and set in onAdDisplayed, so a displayed ad stops being
     * valid even before it is dismissed.
     */
    private boolean mHasShown;
    
    // 日志工具
    private final AdapterLogger logger = new AdapterLogger("InMobi", AdapterLogger.AdType.INTERSTITIAL);
    /**
     * Holds the caller's listener; setAdListener only swaps the target inside it, so this final
     * field is never null and events below are sent without checks.
     */
    private final AdListenerProxy mListener = new AdListenerProxy();
    
    // InMobi广告相关数据
    private AdMetaInfo mAdMetaInfo;

    public InMobiInterstitialAdAdapter(Context context, String appId, String placementId, String ext) {
        super(context, appId, placementId, ext);
        this.mExt = ext;
        this.mPlacementId = InMobiUtils.parsePlacementId(placementId);
    }

    @Override
    public void setAdListener(AdListener listener) {
        mListener.setListener(listener);
    }

    @Override
    public void loadAd() {
        // 更新隐私权限设置
        InMobiManager.getInstance().updatePrivacySettings();
        // The init outcome comes back through onInitSuccess or onInitFail of this object.
        OverseaLoadAdUtil.load(this, InMobiManager.getInstance(),
            ThrottleUtil.getInstance(mExt, InMobiInterstitialAdAdapter.class));
    }

    @Override
    public void showAd(Activity activity) {
        // 使用统一日志
        logger.logAdShowStart();
        
        if (!isValid()) {
            String errorMsg = "The ad is invalid";
            logger.logAdShowFailed(errorMsg);
            // The activity argument is not used, since the SDK show call takes none.
            mListener.onAdEvent(new AdEvent(110, null, 7000, errorMsg));
            return;
        }

        mInterstitial.show();
    }

    @Override
    public boolean isValid() {
        // Example: the ad is loaded and ready, but onAdDisplayed has already fired, so mHasShown
        // is true and the result is false; before any load the result is also false because
        // mInterstitial is null.
        return mInterstitial != null && mInterstitial.isReady() && !mHasShown && !isExpired();
    }
    
    private boolean isExpired() {
        // 4小时过期检查
        boolean expired = AdExpirationUtils.isAdExpired(mLoadTime, 14400000L);
        return expired;
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        Context context = getContext();
        if (context == null) {
            // Without a context the SDK object cannot be created, so the attempt ends with an
            // error event with reason -2 and nothing loads.
            mListener.onAdEvent(new AdEvent(107, 5004, -2, "context_error"));
            return;
        }
        
        if (mPlacementId == 0) {
            String errorMsg = "Invalid placement ID";
            mListener.onAdEvent(new AdEvent(107, 5004, -1, errorMsg));
            return;
        }

        Log.i(TAG, "Creating InMobi interstitial with placement ID: " + mPlacementId);
        // A new instance is built on every successful init, replacing any earlier one together
        // with its listener.
        mInterstitial = new InMobiInterstitial(context, mPlacementId, new InternalListener());
        
        if (!TextUtils.isEmpty(mPayload)) {
            // getBytes uses the platform default charset; a null or empty payload falls back to a
            // plain load.
            mInterstitial.load(mPayload.getBytes());
        } else {
            mInterstitial.load();
        }
    }

    @Override
    public void onInitFail(int reason, String errorMsg) {
        logger.logInitFailed(reason, errorMsg);
        mListener.onAdEvent(new AdEvent(107, 5004, reason, errorMsg));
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
            // Restarting the expiry clock and clearing the shown flag make a freshly loaded ad
            // showable again.
            mLoadTime = System.currentTimeMillis();
            mHasShown = false;
            mListener.onAdEvent(new AdEvent(100));
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus adRequestStatus) {
            // The code is the enum position of the SDK status, so its value depends on the
            // declaration order of that enum.
            int errorCode = adRequestStatus.getStatusCode().ordinal();
            String errorMessage = adRequestStatus.getMessage();
            
            // 使用统一日志
            logger.logAdLoadFailed(errorCode, errorMessage);
            
            mListener.onAdEvent(new AdEvent(107, 5004, errorCode, errorMessage));
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial interstitial, AdMetaInfo adMetaInfo) {
            // 使用统一日志
            logger.logAdShown();
            mHasShown = true;
            mListener.onAdEvent(new AdEvent(102));
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial interstitial) {
            // 该回调不提供错误码，使用通用错误
            String errorMsg = "InMobi interstitial ad display failed";
            
            // 使用统一日志
            logger.logAdShowFailed(errorMsg);
            
            // The -1 here differs from the 7000 that showAd sends for an invalid ad, so listeners
            // can tell the two failures apart.
            mListener.onAdEvent(new AdEvent(110, null, -1, errorMsg));
        }

        @Override
        public void onAdDismissed(InMobiInterstitial interstitial) {
            // 使用统一日志
            logger.logAdClosed();
            mListener.onAdEvent(new AdEvent(106));
        }

        @Override
        public void onAdClicked(InMobiInterstitial interstitial, Map<Object, Object> params) {
            // 使用统一日志
            logger.logAdClicked();
            mListener.onAdEvent(new AdEvent(105));
        }

        @Override
        public void onAdImpression(InMobiInterstitial interstitial) {
            // The base handler runs first, then the impression is forwarded.
            super.onAdImpression(interstitial);
            // 使用统一日志
            logger.logAdImpressed();
            mListener.onAdEvent(new AdEvent(103));
        }

        // InMobi特有的回调方法
        @Override
        public void onUserLeftApplication(InMobiInterstitial interstitial) {
            // This and the callbacks below only log and send nothing to the listener.
            Log.i(TAG, "onUserLeftApplication");
        }

        @Override
        public void onAdFetchSuccessful(InMobiInterstitial interstitial, AdMetaInfo adMetaInfo) {
            Log.i(TAG, "InMobi interstitial ad fetch successful");
        }

        @Override
        public void onAdFetchFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus adRequestStatus) {
            Log.e(TAG, "InMobi interstitial ad fetch failed: " + adRequestStatus.getMessage());
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial interstitial, Map<Object, Object> rewards) {
            // 插屏广告通常不会有奖励回调
            Log.i(TAG, "Rewards unlocked: " + rewards);
        }
    }
}
