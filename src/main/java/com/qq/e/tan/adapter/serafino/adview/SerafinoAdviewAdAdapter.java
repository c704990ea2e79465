/*
 * Banner adapter that loads an AdSurge AdView and turns its callbacks into AdEvent objects sent
 * through an AdListenerProxy. loadAd passes this adapter, as the init callback, to
 * OverseaLoadAdUtil together with the SerafinoManager singleton and a throttle built from the
 * extras. On init success the view gets this adapter as its BannerAdListener and loads with an
 * AdConfig carrying any bidding payload. A payload set through setPayload is used only if it
 * arrives before init success.
 */
package com.qq.e.tan.adapter.serafino.adview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgeAdError;
import com.adsurge.adn.ads.banner.AdView;
import com.adsurge.adn.ads.banner.BannerAdListener;
import com.qq.e.tan.adapter.serafino.util.SerafinoManager;
import com.qq.e.tan.adapter.util.AdListenerProxy;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseAdViewAd;

public class SerafinoAdviewAdAdapter extends BaseAdViewAd implements
    OverseaLoadAdUtil.InitCallBack, BannerAdListener {

    private static final String TAG = "SerafinoAdviewAdAdapter";
    private final AdapterLogger logger = new AdapterLogger("AdSurge",
        AdapterLogger.AdType.BANNER);
    private final String mExt;
    private final AdListenerProxy mListener = new AdListenerProxy();
    protected String mPosId;
    private AdView mAdView;
    private String mPayload;

    public SerafinoAdviewAdAdapter(Context context, String mAppId, String mPosId, String mExt) {
        super(context, mAppId, mPosId, mExt);
        this.mExt = mExt;
        this.mPosId = mPosId;
        // The view is created right away, so getAdView returns a non-null view even before loading
        // starts.
        mAdView = new AdView(context, mPosId);
    }

    @Override
    public void setAdListener(AdListener listener) {
        mListener.setListener(listener);
    }

    @Override
    public void loadAd() {
        OverseaLoadAdUtil.load(
            this,
            SerafinoManager.getInstance(),
            ThrottleUtil.getInstance(mExt, SerafinoAdviewAdAdapter.class)
        );
    }

    @Override
    public void destroy() {
        Log.i(TAG, "destroy");
        // The view is destroyed but the reference is kept, so getAdView still returns it
        // afterwards.
        if (mAdView != null) {
            mAdView.destroy();
        }

    }

    @Override
    public View getAdView() {
        return mAdView;
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        // A null context ends the load with the same failure event shape as an init failure,
        // carrying -2 as the code, and the view is never asked to load.
        if (getContext() == null) {
            mListener.onAdEvent(
                new AdEvent(107, 5004, -2,
                    "context_error"));
            return;
        }

        AdConfig.Builder builder = new AdConfig.Builder();
        // Null or empty payloads are left out of the config.
        if (!TextUtils.isEmpty(mPayload)) {
            builder.payload(mPayload);
        }
        
        // The listener is attached before loadAd so that load callbacks reach this adapter.
        mAdView.setListener(this);
        mAdView.loadAd(builder.build());
    }

    @Override
    public void onInitFail(int errorCode, String errorMsg) {
        logger.logInitFailed(errorCode, errorMsg);
        mListener.onAdEvent(
            new AdEvent(107, 5004, errorCode,
                errorMsg));
    }

    @Override
    public void setPayload(String hbPayload) {
        this.mPayload = hbPayload;
    }

    // AdSurge BannerAdListener implementation
    @Override
    public void onAdLoaded(AdSurgeAd ad) {
        logger.logAdLoaded();
        mListener.onAdEvent(new AdEvent(100));
    }

    @Override
    public void onAdFailed(AdSurgeAdError error) {
        int errorCode = error.getErrorCode();
        String errorMsg = error.getErrorMsg();
        logger.logAdLoadFailed(errorCode, errorMsg);
        mListener.onAdEvent(
            new AdEvent(107, 5004, errorCode,
                errorMsg));
    }

    @Override
    public void onAdShowFailed(AdSurgeAd ad, AdSurgeAdError error) {
        int errorCode = error.getErrorCode();
        String errorMsg = error.getErrorMsg();
        logger.logAdShowFailed(errorCode, errorMsg);
        // Show failures use a different event type with no second field, unlike load failures.
        mListener.onAdEvent(new AdEvent(110, null, errorCode, errorMsg));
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
        // Dismissal is only logged; no event goes to the listener.
        Log.i(TAG, "onAdDismissed");
    }
}
