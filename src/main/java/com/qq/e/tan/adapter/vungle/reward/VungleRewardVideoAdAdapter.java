/*
 * Adapts a Vungle RewardedAd to the BaseRewardAd contract and passes its life cycle, including the
 * reward, to an AdListener as AdEvent objects. loadAd passes the adapter, as its
 * OverseaLoadAdUtil.InitCallBack, to OverseaLoadAdUtil with the shared VungleManager and a
 * ThrottleUtil built from mExt. The RewardedAd is created and loaded only in onInitSuccess, with
 * this adapter as its RewardedAdListener. showAd plays with the adapter's own Context rather than
 * a caller-supplied Activity, and only while isValid holds. mHasAdShown and mLoadTime limit each
 * loaded ad to one play before it expires.
 */
package com.qq.e.tan.adapter.vungle.reward;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.tan.adapter.util.AdExpirationUtils;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adapter.vungle.util.VungleManager;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.api.ServerSideVerificationOptions;
import com.qq.e.tan.interfaces.BaseRewardAd;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleError;

/**
 * This is the Vungle adapter for reward video ads.
 */
public class VungleRewardVideoAdAdapter extends BaseRewardAd implements OverseaLoadAdUtil.InitCallBack, RewardedAdListener {

    /**
     * Null until an init success finds a context; each later init success replaces it with a new
     * RewardedAd.
     */
    private RewardedAd mRewardedAd;
    private AdListener mListener;
    private final AdapterLogger logger = new AdapterLogger("Vungle", AdapterLogger.AdType.REWARD_VIDEO);

    private final String mPosId;
    private final String mExt;
    /**
     * Used only at the moment the SDK load starts, so it must be set before onInitSuccess to take
     * effect.
     */
    private String mPayload;
    private long mLoadTime;
    /**
     * Set before play and reset only by onAdLoaded, so repeated showAd calls on one loaded ad fail
     * with code 7000.
     */
    private boolean mHasAdShown;
    private static final String TAG = VungleRewardVideoAdAdapter.class.getSimpleName();


    @Override
    public void setAdListener(AdListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setServerSideVerificationOptions(ServerSideVerificationOptions serverSideVerificationOptions) {
    }

    public VungleRewardVideoAdAdapter(Context context, String appId, String posId, String ext){
        super(context, appId, posId, ext);
        mPosId = posId;
        mExt = ext;
    }

    @Override
    public void setVolumeOn(boolean b) {
    }

    @Override
    public void loadAd() {
        // The load itself is deferred: onInitSuccess builds and loads the ad, and onInitFail
        // reports failure to the listener.
        OverseaLoadAdUtil.load(this,VungleManager.getInstance(), ThrottleUtil.getInstance(mExt,VungleRewardVideoAdAdapter.class));
    }

    @Override
    public void showAd() {
        logger.logAdShowStart();
        Context ctx = getContext();
        // showAd takes no Activity here, so the stored Context is what gets passed to play, and a
        // missing one is reported with code 7001.
        if (ctx == null) {
            logger.logAdShowFailed("Context is null");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110, null,
                        7001, "Context is null"));
            }
            return;
        }

        // An ad that is missing, already played, not playable or expired is rejected before
        // mHasAdShown is touched.
        if (!isValid()){
            logger.logAdShowFailed("The ad is invalid");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110, null
                        , 7000, "The ad is invalid"));
            }
            return;
        }
        // Marked before play so that a second call cannot replay the same ad while this play is
        // still in progress.
        mHasAdShown = true;
        mRewardedAd.play(ctx);
    }

    @Override
    public boolean isValid() {
        // The null check comes first, which keeps canPlayAd from being called on an ad that has
        // not been created yet.
        boolean valid = mRewardedAd != null && mRewardedAd.canPlayAd()
                && !mHasAdShown && !isExpired();
        return valid;
    }

    private boolean isExpired() {
        // 3600 * 1000 gives 3,600,000 ms, one hour, handed over with the load time from
        // onAdLoaded.
        return AdExpirationUtils.isAdExpired(mLoadTime, 3600 * 1000);
    }

    @Override
    public void setPayload(String str) {
        mPayload = str;
    }

    @Override
    public void onInitSuccess(){
        logger.logInitSuccess();
        loadAdAfterInitSuccess();
    }

    /**
     * A fresh RewardedAd is made on each call, and the listener is set before load so that every
     * callback from this load reaches the adapter.
     */
    private void loadAdAfterInitSuccess() {
        Context ctx = getContext();
        if (ctx != null) {
            AdConfig adConfig = new AdConfig();
            adConfig.setAdOrientation(2);
            mRewardedAd = new RewardedAd(ctx, mPosId,adConfig);
            mRewardedAd.setAdListener(this);

            // null and a zero-length payload are both sent as load(null); any other payload is
            // passed through unchanged.
            if (TextUtils.isEmpty(mPayload)){
                mRewardedAd.load(null);
            }else {
                mRewardedAd.load(mPayload);
            }

        } else {
            // A missing context ends the load with -2, unlike SDK load failures in
            // onAdFailedToLoad, which use -1.
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(107,
                        5004,
                        -2, "context_error"));
            }
        }
    }

    @Override
    public void onInitFail(int code, String message) {
        logger.logInitFailed(code, message);
        if (mListener != null) {
            // The SDK init code and message are forwarded unchanged under the same 107 and 5004
            // values that load failures use.
            mListener.onAdEvent(new AdEvent(107, 5004, code, message));
        }
    }

    /**
     * 激励视频奖励回调
     * @param baseAd base ad
     */
    @Override
    public void onAdRewarded(BaseAd baseAd) {
        // The reward is logged and forwarded as event 104; setServerSideVerificationOptions stores
        // nothing, so no verification data goes with it.
        String msg = baseAd.toString();
        logger.logRewardEarned(msg);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(104,""));
        }

    }

    @Override
    public void onAdLeftApplication(BaseAd baseAd) {

    }

    /**
     * 激励视频加载成功
     * @param baseAd base ad
     */

    @Override
    public void onAdLoaded(BaseAd baseAd) {
        // Starts the expiry window for isExpired and clears mHasAdShown so that the new ad can be
        // played once.
        mLoadTime = System.currentTimeMillis();
        mHasAdShown = false;
        String msg = baseAd.toString();
        logger.logAdLoaded(msg);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(100));
        }

    }

    @Override
    public void onAdStart(BaseAd baseAd) {
        // Only logged; the listener gets no event for playback start.
        Log.i(TAG,"onAdStart");
    }

    /**
     * 广告展示
     * @param baseAd base ad
     */
    @Override
    public void onAdImpression(BaseAd baseAd) {
        String msg = baseAd.toString();
        logger.logAdImpressed(msg);
        if(mListener!=null){
            mListener.onAdEvent(new AdEvent(103));
        }
    }

    /**
     * 关闭
     * @param baseAd base ad
     */
    @Override
    public void onAdEnd(BaseAd baseAd) {
        String msg = baseAd.toString();
        logger.logAdClosed(msg);
        if(mListener!=null){
            mListener.onAdEvent(new AdEvent(106));
        }
    }

    /**
     * 点击
     * @param baseAd base ad
     */
    @Override
    public void onAdClicked(BaseAd baseAd) {
        String msg = baseAd.toString();
        logger.logAdClicked(msg);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(105));
        }
    }

    /**
     * 加载失败
     * @param baseAd base ad
     * @param vungleError vungle error
     */
    @Override
    public void onAdFailedToLoad(BaseAd baseAd, VungleError vungleError) {
        logger.logAdLoadFailed(vungleError.getErrorMessage());
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(107,
                    5004,
                    -1, vungleError.getErrorMessage()));
        }
    }

    @Override
    public void onAdFailedToPlay(BaseAd baseAd, VungleError vungleError) {
        // If the SDK message is null or empty, String.valueOf of the error is used so that the log
        // and event carry some text.
        String errorMsg = vungleError.getErrorMessage();
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = String.valueOf(vungleError);
        }

        logger.logAdShowFailed(errorMsg);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(110, null
                    , -1, errorMsg));
        }
    }

}
