/*
 * Adapts a Pangle interstitial to BaseInterstitialAd, covering load, one-time display, expiry and
 * bid reporting. loadAd starts initialisation through OverseaLoadAdUtil, and only onInitSuccess
 * sends the PAGInterstitialAd request, whose result arrives in onAdLoaded or onError. onAdLoaded
 * records the load time, the ad and its eCPM, and clears the shown flag. showAd checks these
 * through isValid before handing the ad to an Activity. Display callbacks then come back here and
 * are forwarded to the listener set by setAdListener.
 */
package com.qq.e.tan.adapter.pangle.interstitial;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.qq.e.tan.adapter.pangle.util.PAGExtraInfoGetter;
import com.qq.e.tan.adapter.pangle.util.PangleManager;
import com.qq.e.tan.adapter.util.AdExpirationUtils;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseInterstitialAd;

public class PAGInterstitialAdAdapter extends BaseInterstitialAd implements
        OverseaLoadAdUtil.InitCallBack, PAGInterstitialAdLoadListener, PAGInterstitialAdInteractionListener {

    private static final String TAG = "PAGInterstitialAdAdapter";

    private final AdapterLogger logger = new AdapterLogger("Pangle", AdapterLogger.AdType.INTERSTITIAL);

    private PAGInterstitialAd mPAGInterstitialAd;

    private final String mExt;
    private final String mPosId;
    /**
     * Wall-clock time of the last successful load, used by isExpired; it stays 0 until then, which
     * isValid tolerates because it checks for a loaded ad first.
     */
    private long mLoadTime;
    /**
     * Set on showing and cleared only by a new load, so each loaded ad can be shown at most once.
     */
    private boolean mHasAdShown;
    /**
     * Null until setAdListener is called; the callbacks that check for null then send nothing.
     */
    private AdListener mListener;
    /**
     * -1 until onAdLoaded reads the ad's eCPM.
     */
    private long mEcpm = -1;

    public PAGInterstitialAdAdapter(Context context, String appId, String posId, String ext) {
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
        OverseaLoadAdUtil.load(this, PangleManager.getInstance(), ThrottleUtil.getInstance(mExt, PAGInterstitialAdAdapter.class));
    }

    private void loadAdAfterInitSuccess() {
        PAGInterstitialRequest request = new PAGInterstitialRequest();
        PAGInterstitialAd.loadAd(mPosId, request, this);
    }

    @Override
    public void showAd(Activity activity) {
        logger.logAdShowStart();
        // Checks run in a fixed order: a missing Activity is reported with 7001 before validity is
        // tested, so a null Activity with an expired ad still gives 7001.
        if (activity == null) {
            logger.logAdShowFailed("Activity is null");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110, null, 7001, "Activity is null"));
            }
            return;
        }

        if (!isValid()) {
            logger.logAdShowFailed("The ad is invalid");
            if (mListener != null) {
                mListener.onAdEvent(
                        new AdEvent(110, null, 7000, "Ad is invalid"));
            }
            return;
        }

        if (mPAGInterstitialAd != null) {
            // Registering just before show makes onAdShowed, onAdClicked and onAdDismissed arrive
            // on this object.
            mPAGInterstitialAd.setAdInteractionListener(this);
            mPAGInterstitialAd.show(activity);
            // Marked shown at once, without waiting for onAdShowed, so a second showAd call in
            // between fails the isValid check.
            mHasAdShown = true;
        } else {
            logger.logAdShowFailed("Interstitial ad is null");
            if (mListener != null) {
                mListener.onAdEvent(
                        new AdEvent(110, null, 7000, "Interstitial ad is null"));
            }
        }
    }

    @Override
    public boolean isValid() {
        // Example: an ad loaded and not yet shown stays valid until isAdExpired reports that
        // 7200000 ms have passed since mLoadTime; after any show it stays invalid until the next
        // load.
        return mPAGInterstitialAd != null && !mHasAdShown && !isExpired();
    }

    // Loaded ads expire after two hours
    private boolean isExpired() {
        return AdExpirationUtils.isAdExpired(mLoadTime, 7200000L);
    }


    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        loadAdAfterInitSuccess();
    }

    @Override
    public void onInitFail(int errorCode, String errMsg) {
        logger.logInitFailed(errorCode, errMsg);
        mListener.onAdEvent(new AdEvent(107, 5004, errorCode, errMsg));
    }

    @Override
    public void sendWinNotification(long ecpm) {
        if (mPAGInterstitialAd != null) {
            // Without a loaded ad the win is dropped; the long eCPM is passed on as a double.
            mPAGInterstitialAd.win((double) ecpm);
        }
    }

    @Override
    public void sendLossNotification(long ecpm, int winEcpm, String adnId) {
        if (mPAGInterstitialAd != null) {
            // The winning price is sent as a string, so 150 becomes "150".
            mPAGInterstitialAd.loss((double) ecpm, String.valueOf(winEcpm), adnId);
        }
    }


    @Override
    public long getC2SRevenueInMacro() {
        return mEcpm;
    }


    @Override
    public void onError(int errCode, String errMsg) {
        logger.logAdLoadFailed(errCode, errMsg);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(107, 5004, errCode, errMsg));
        }
    }

    @Override
    public void onAdLoaded(PAGInterstitialAd interstitialAd) {
        logger.logAdLoaded();
        // Taken before the ad is stored so the expiry clock starts at this load; a reload resets
        // both the clock and the shown flag.
        mLoadTime = System.currentTimeMillis();
        mPAGInterstitialAd = interstitialAd;
        mHasAdShown = false;
        mEcpm = PAGExtraInfoGetter.getEcpm(interstitialAd, TAG);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(100));
        }
    }

    @Override
    public void onAdShowed() {
        logger.logAdShown();
        logger.logAdImpressed();
        mHasAdShown = true;
        if (mListener != null) {
            // Two events follow each show, in this order.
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
        // Closing sends one event and changes no state.
        logger.logAdClosed();
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(106));
        }
    }
}
