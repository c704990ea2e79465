/*
 * Wraps a Pangle banner so the mediation layer can load, display and bid on it through
 * BaseAdViewAd. loadAd goes through OverseaLoadAdUtil with the shared PangleManager and a
 * throttle, and only onInitSuccess sends the real PAGBannerAd request, whose result returns to
 * onAdLoaded or onError on this same object. onAdLoaded stores the banner, reads its eCPM and
 * attaches this object as its interaction listener. From then on, show and click callbacks are
 * forwarded as AdEvents through the listener proxy. Win and loss notices reach the banner only
 * once it has loaded.
 */
package com.qq.e.tan.adapter.pangle.adview;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.qq.e.tan.adapter.pangle.util.PAGExtParser;
import com.qq.e.tan.adapter.pangle.util.PAGExtraInfoGetter;
import com.qq.e.tan.adapter.pangle.util.PangleManager;
import com.qq.e.tan.adapter.util.AdListenerProxy;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseAdViewAd;

public class PAGAdViewAdapter extends BaseAdViewAd implements OverseaLoadAdUtil.InitCallBack, PAGBannerAdLoadListener, PAGBannerAdInteractionListener {

    private static final String TAG = "PAGAdViewAdapter";
    /**
     * Kept for the throttle lookup in loadAd; the banner size is parsed from the same string once
     * in the constructor.
     */
    private final String mExt;
    private PAGBannerAd mAdView;

     private final AdapterLogger logger = new AdapterLogger("Pangle", AdapterLogger.AdType.BANNER);

    private String mPosId;
    /**
     * Final and created here, so it is never null and the null checks below always pass;
     * setAdListener only changes where its events go.
     */
    private final AdListenerProxy mListener = new AdListenerProxy();
    /**
     * Stays -1 until onAdLoaded reads the loaded banner's eCPM, so a bid query before loading
     * returns -1.
     */
    private long mEcpm = -1;
    private PAGBannerSize mBannerSize;

    public PAGAdViewAdapter(Context context, String appId, String posId, String ext) {
        super(context, appId, posId, ext);
        this.mPosId = posId;
        mExt = ext;
        mBannerSize = PAGExtParser.parseSize(ext);
    }

    @Override
    public void setAdListener(AdListener listener) {
        mListener.setListener(listener);
    }

    @Override
    public void destroy() {
        // Does nothing before a banner has loaded.
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public View getAdView() {
        // Returns null until onAdLoaded has stored a banner.
        if (mAdView != null) {
            return mAdView.getBannerView();
        }
        return null;
    }

    @Override
    public void loadAd() {
        // Only starts initialisation; the banner request itself is sent from onInitSuccess.
        OverseaLoadAdUtil.load(this, PangleManager.getInstance(), ThrottleUtil.getInstance(mExt, PAGAdViewAdapter.class));
    }

    private void loadAdAfterInitSuccess() {
        PAGBannerRequest request = new PAGBannerRequest(mBannerSize);
        // Passing this as the load listener routes the result to onAdLoaded or onError.
        PAGBannerAd.loadAd(mPosId, request, this);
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
    public void onInitFail(int errorCode, String errMsg) {
        logger.logInitFailed(errorCode, errMsg);
        // Reports the same event and codes as a load failure in onError, so callers see init and
        // load failures alike.
        mListener.onAdEvent(new AdEvent(107, 5004, errorCode, errMsg));
    }


    @Override
    public void sendLossNotification(long ecpm, int winEcpm, String adnId) {
        super.sendLossNotification(ecpm, winEcpm, adnId);
        // Before a banner loads, only the base class learns of the loss; the long eCPM is passed
        // to Pangle as a double and the winning price as a string, so 150 becomes "150".
        if (mAdView != null) {
            mAdView.loss((double) ecpm, String.valueOf(winEcpm), adnId);
        }
    }

    @Override
    public void sendWinNotification(long ecpm) {
        super.sendWinNotification(ecpm);
        if (mAdView != null) {
            mAdView.win((double) ecpm);
        }
    }

    @Override
    public void setBidEcpm(long ecpm) {
        super.setBidEcpm(ecpm);
    }

    @Override
    public void onError(int errCode, String errMsg) {
        logger.logAdLoadFailed(errCode, errMsg);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(107, 5004, errCode, errMsg));
        }
    }

    @Override
    public void onAdLoaded(PAGBannerAd adView) {
        logger.logAdLoaded();
        mAdView = adView;
        // Without this registration, onAdShowed, onAdClicked and onAdDismissed would not reach
        // this object.
        adView.setAdInteractionListener(this);
        mEcpm = PAGExtraInfoGetter.getEcpm(adView, TAG);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(100));
        }
    }

    @Override
    public void onAdShowed() {
        logger.logAdShown();
        logger.logAdImpressed();
        if (mListener != null) {
            // A single show callback yields two events, always in this order.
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
        // Dismissal is only logged; no AdEvent is sent.
        Log.i(TAG, "onAdDismissed");
    }
}
