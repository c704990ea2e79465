/*
 * Wraps an AdManagerAdView as a banner adapter. The constructor sets up the view once. loadAd
 * hands this adapter to OverseaLoadAdUtil as its InitCallBack, and onInitSuccess then sends the
 * actual request. Results come back through the private AdMobInternalAdListener, which logs each
 * callback and forwards most of them as AdEvent objects to the listener stored by setAdListener.
 * The same view object is returned by getAdView and released by destroy.
 */
package com.qq.e.tan.adapter.admob.adview;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.qq.e.tan.adapter.admob.util.AdMobExtParser;
import com.qq.e.tan.adapter.admob.util.AdmobManager;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseAdViewAd;

/**
 * 横幅广告
 */
public class AdMobAdviewAdAdapter extends BaseAdViewAd implements OverseaLoadAdUtil.InitCallBack {
    private static final String TAG = "AdMobAdviewAdAdapter";
    /**
     * Kept only so loadAd can look up the ThrottleUtil instance; the ad size has already been
     * parsed from it in the constructor.
     */
    private final String mExt;
    private final AdManagerAdView mAdView;
    private final AdapterLogger logger = new AdapterLogger("AdMob", AdapterLogger.AdType.BANNER);
    protected String mPosId;
    /**
     * Stays null until setAdListener is called. Every forward checks it, so callbacks that arrive
     * earlier are only logged and are never replayed.
     */
    protected AdListener mListener;

    public AdMobAdviewAdAdapter(Context context, String sdkAppId, String posId, String ext) {
        super(context, sdkAppId, posId, ext);
        this.mPosId = posId;
        this.mExt = ext;
        mAdView = new AdManagerAdView(context);
        mAdView.setAdUnitId(mPosId);
        mAdView.setAdListener(new AdMobInternalAdListener());
        // The size is fixed at construction from the ext string. A different size needs a new
        // adapter, because loadAdAfterInitSuccess never sets it again.
        mAdView.setAdSize(AdMobExtParser.parseAdSize(ext));
    }

    @Override
    public void setAdListener(AdListener adListener) {
        this.mListener = adListener;
    }

    @Override
    public void loadAd() {
        // The class literal and ext together select the throttle instance. Loading continues only
        // through the onInitSuccess or onInitFail callbacks below.
        OverseaLoadAdUtil.load(this, AdmobManager.getInstance(), ThrottleUtil.getInstance(mExt, AdMobAdviewAdAdapter.class));
    }

    /**
     * 第三方 sdk 初始化完成后加载广告
     */
    protected void loadAdAfterInitSuccess() {
        // A fresh default request is built on every call, so nothing from ext reaches the request
        // itself.
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void destroy() {
        if (null != mAdView) {
            mAdView.destroy();
        }
    }

    @Override
    public View getAdView() {
        // Returns the same view whether or not a load has finished, so the host may attach it
        // before onAdLoaded fires.
        Log.i(TAG, "getAdView，mAdView：" + mAdView);
        return mAdView;
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        loadAdAfterInitSuccess();
    }

    @Override
    public void onInitFail(int adapterErrorCode, String errorMessage) {
        logger.logInitFailed(adapterErrorCode, errorMessage);
        if (mListener != null) {
            // An init failure is reported with the same event shape as a load failure, carrying
            // the adapter's own error code and message.
            mListener.onAdEvent(new AdEvent(107, 5004, adapterErrorCode, errorMessage));
        }
    }

    private class AdMobInternalAdListener extends com.google.android.gms.ads.AdListener {

        @Override
        public void onAdClicked() {
            logger.logAdClicked();
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(105));
            }
        }

        @Override
        public void onAdClosed() {
            // Close and open callbacks are only logged and are never forwarded to mListener.
            Log.i(TAG, "onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            int errorCode = error.getCode();
            String errorMessage = error.getMessage();
            logger.logAdLoadFailed(errorCode, errorMessage);
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(107, 5004, errorCode, errorMessage));
            }
        }

        @Override
        public void onAdImpression() {
            logger.logAdImpressed();
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(103));
            }
        }

        @Override
        public void onAdLoaded() {
            logger.logAdLoaded();
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(100));
            }
        }

        @Override
        public void onAdOpened() {
            Log.i(TAG, "onAdOpened");
        }

        @Override
        public void onAdSwipeGestureClicked() {
            // Forwards the same event as onAdClicked but skips logger.logAdClicked, so swipe
            // clicks are missing from the logger's click records.
            Log.i(TAG, "onAdSwipeGestureClicked");
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(105));
            }
        }
    }
}
