/*
 * Adapts a Pangle rewarded video to BaseRewardAd, covering loading, one-time display, expiry,
 * reward reporting and bid notices. loadAd goes through OverseaLoadAdUtil, and the PAGRewardedAd
 * request is sent only from onInitSuccess, with its result returned to onAdLoaded or onError here.
 * The object keeps the loaded ad, its load time, its eCPM and a shown flag, and isValid checks
 * these before showAd hands the ad to an Activity. After display, show, click, reward and dismiss
 * callbacks from Pangle are turned into AdEvents for the listener.
 */
package com.qq.e.tan.adapter.pangle.reward;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.qq.e.tan.adapter.pangle.util.PAGExtraInfoGetter;
import com.qq.e.tan.adapter.pangle.util.PangleManager;
import com.qq.e.tan.adapter.util.AdExpirationUtils;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.api.ServerSideVerificationOptions;
import com.qq.e.tan.interfaces.BaseRewardAd;

public class PAGRewardVideoAdAdapter extends BaseRewardAd implements OverseaLoadAdUtil.InitCallBack, PAGRewardedAdLoadListener, PAGRewardedAdInteractionListener {

    private static final String TAG = "PAGRewardVideoAdAdapter";
    private final AdapterLogger logger = new AdapterLogger("Pangle", AdapterLogger.AdType.REWARD_VIDEO);

    private final String mExt;
    private final String mPosId;

    /**
     * True from the moment showAd calls show until the next onAdLoaded, so one loaded ad can be
     * shown once.
     */
    private boolean mHasAdShown;
    /**
     * 0 until the first load; isValid tests for a loaded ad before it uses this time.
     */
    private long mLoadTime;
    private AdListener mListener;
    private PAGRewardedAd mPAGRewardedAd;
    /**
     * -1 until a load succeeds, and that is what getC2SRevenueInMacro reports before then.
     */
    private long mEcpm = -1;

    public PAGRewardVideoAdAdapter(Context context, String appId, String posId, String ext) {
        super(context, appId, posId, ext);
        mPosId = posId;
        mExt = ext;
    }

    @Override
    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    @Override
    public void loadAd() {
        OverseaLoadAdUtil.load(this, PangleManager.getInstance(), ThrottleUtil.getInstance(mExt, PAGRewardVideoAdAdapter.class));
    }

    private void loadAdAfterInitSuccess() {
        PAGRewardedRequest request = new PAGRewardedRequest();
        PAGRewardedAd.loadAd(mPosId, request, this);
    }

    @Override
    public void showAd() {
        // With no Activity given, the overload below falls back to the one from getActivity.
        showAd(null);
    }

    @Override
    public void showAd(Activity activity) {
        logger.logAdShowStart();

        // A caller's Activity takes precedence; the base class's Activity is used only when none
        // is passed.
        if (activity == null) {
            activity = getActivity();
        }

        if (activity == null) {
            logger.logAdShowFailed("Activity is null");
            // The show failures here call the listener without a null check, so setAdListener must
            // be called before showAd.
            mListener.onAdEvent(new AdEvent(110, null, 7001, "Activity is null"));
            return;
        }

        // Fails with 7000 when nothing is loaded, the ad was already shown, or it has expired.
        if (!isValid()) {
            logger.logAdShowFailed("The ad is invalid");
            mListener.onAdEvent(new AdEvent(110, null, 7000, "The ad is invalid"));
            return;
        }

        if (mPAGRewardedAd != null) {
            mPAGRewardedAd.setAdInteractionListener(this);
            mPAGRewardedAd.show(activity);
            // Set right after show, so a repeated showAd before onAdShowed is refused.
            mHasAdShown = true;
        } else {
            logger.logAdShowFailed("Rewarded ad is null");
            mListener.onAdEvent(new AdEvent(110, null, 7000, "Rewarded ad is null"));
            return;
        }
    }

    @Override
    public boolean isValid() {
        // Example: an ad loaded at time T and never shown stays valid until isAdExpired judges
        // that T plus 7200000 ms has passed; showing it makes it invalid until another load.
        return mPAGRewardedAd != null && !mHasAdShown && !isExpired();
    }

    // Loaded ads expire after two hours
    private boolean isExpired() {
        return AdExpirationUtils.isAdExpired(mLoadTime, 7200000L);
    }


    @Override
    public void sendLossNotification(long ecpm, int winEcpm, String adnId) {
        // The base class is notified first; Pangle hears of the loss only when an ad has loaded,
        // with the eCPM as a double and the winning price as a string.
        super.sendLossNotification(ecpm, winEcpm, adnId);
        if (mPAGRewardedAd != null) {
            mPAGRewardedAd.loss((double) ecpm, String.valueOf(winEcpm), adnId);
        }
    }

    @Override
    public void sendWinNotification(long ecpm) {
        super.sendWinNotification(ecpm);
        // A win that arrives before any load reaches only the base class.
        if (mPAGRewardedAd != null) {
            mPAGRewardedAd.win((double) ecpm);
        }
    }

    @Override
    public void setBidEcpm(long ecpm) {
        super.setBidEcpm(ecpm);
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        loadAdAfterInitSuccess();
    }

    @Override
    public void onInitFail(int errorCode, String errMsg) {
        logger.logInitFailed(errorCode, errMsg);
        // Sends the same event and codes as a load failure in onError.
        mListener.onAdEvent(new AdEvent(107, 5004, errorCode, errMsg));
    }

    @Override
    public long getC2SRevenueInMacro() {
        return mEcpm;
    }


    @Override
    public void onError(final int errCode, final String errMsg) {
        logger.logAdLoadFailed(errCode, errMsg);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(107, 5004, errCode, errMsg));
        }
    }

    @Override
    public void onAdLoaded(PAGRewardedAd rewardedAd) {
        logger.logAdLoaded();
        // Recording the time and clearing mHasAdShown here makes a reload restart both validity
        // checks.
        mLoadTime = System.currentTimeMillis();
        mPAGRewardedAd = rewardedAd;
        mHasAdShown = false;
        mEcpm = PAGExtraInfoGetter.getEcpm(rewardedAd, TAG);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(100));
            // This ad type sends two events on load, in this order.
            mListener.onAdEvent(new AdEvent(201));
        }
    }

    @Override
    public void onUserEarnedReward(PAGRewardItem pagRewardItem) {
        logger.logRewardEarned();
        if (mListener != null) {
            // The reward item from Pangle is not passed on; the event carries an empty string.
            mListener.onAdEvent(new AdEvent(104, ""));
        }
    }

    @Override
    public void onUserEarnedRewardFail(int code, String error) {
        // A reward failure is only logged and sends no event, so the listener sees nothing.
        Log.i(TAG, "onUserEarnedRewardFail errCode is " + code + " errorMessage is " + error);
    }

    @Override
    public void onAdShowed() {
        logger.logAdShown();
        logger.logAdImpressed();
        mHasAdShown = true;
        if (mListener != null) {
            // Each show produces these two events, in this order, as in the banner and
            // interstitial adapters.
            mListener.onAdEvent(new AdEvent(102));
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
    public void onAdDismissed() {
        // Closing sends one event and leaves the shown flag set, so the same ad cannot be shown
        // again.
        logger.logAdClosed();
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(106));
        }
    }

    @Override
    public void setServerSideVerificationOptions(ServerSideVerificationOptions serverSideVerificationOptions) {

    }

    @Override
    public void setVolumeOn(boolean bol) {

    }
}
