/*
 * Loads a Bigo banner and reports load, show errors, impressions and clicks to an AdListener as
 * AdEvents. loadAd hands this adapter, which implements the init callback, to OverseaLoadAdUtil
 * along with BigoManager and a throttle built from ext. onInitSuccess then builds a request with
 * the slot, the sizes parsed from ext and an optional bid payload, and loads it with this adapter
 * as the load listener. A loaded BannerAd replaces any earlier one, gets this adapter as its
 * interaction listener, and is exposed through getAdView.
 */
package com.qq.e.tan.adapter.bigo.adview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.qq.e.tan.adapter.bigo.util.BigoExtParser;
import com.qq.e.tan.adapter.bigo.util.BigoManager;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseAdViewAd;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.BannerAd;
import sg.bigo.ads.api.BannerAdLoader;
import sg.bigo.ads.api.BannerAdRequest;

public class BigoAdviewAdAdapter extends BaseAdViewAd implements OverseaLoadAdUtil.InitCallBack, AdInteractionListener, AdLoadListener<BannerAd> {

    private final static String TAG = "BigoAdviewAdAdapter";

    private final AdapterLogger logger = new AdapterLogger("Bigo", AdapterLogger.AdType.BANNER);
    
    private final String mAppId;
    private final String mPosId;
    private final String mExt;
    
    /**
     * To be part of the request, the payload must be set before init success triggers the load.
     */
    private String mPayload;
    private BannerAd mBannerAd;
    private AdListener mListener;
    
    public BigoAdviewAdAdapter(Context context, String appId, String posId, String ext) {
        super(context, appId, posId, ext);
        this.mAppId = appId;
        this.mPosId = posId;
        this.mExt = ext;
    }

    @Override
    public void setAdListener(AdListener adListener) {
        mListener = adListener;
    }

    @Override
    public void loadAd() {
        OverseaLoadAdUtil.load(this, BigoManager.getInstance(),
                ThrottleUtil.getInstance(mExt, BigoAdviewAdAdapter.class));
    }

    @Override
    public void destroy() {
        Log.i(TAG, "destroy");
        // The banner is null until a load succeeds, so destroy before that does nothing. The field
        // is not cleared afterward.
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
    }


    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        loadAdAfterInitSuccess();
    }

    @Override
    public void onInitFail(int errorCode, String errorMsg) {
        logger.logInitFailed(errorCode, errorMsg);
        // If no listener was set, the failure is only logged.
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(107, 5004, errorCode, errorMsg));
        }
    }

    private void loadAdAfterInitSuccess(){
        // If getContext returns null, no request is made; the listener gets a load-failure event
        // with code 555555.
        if(getContext() != null){
            BannerAdRequest.Builder builder = new BannerAdRequest.Builder()
                    .withSlotId(mPosId)
                    .withAdSizes(BigoExtParser.parseAdSize(mExt)
            );
            // Bidding payload
            if (!TextUtils.isEmpty(mPayload)) {
                builder.withBid(mPayload);
            }
            BannerAdLoader adLoader = new BannerAdLoader.Builder()
                    .withAdLoadListener(this)
                    .build();
            // The loader is a local object. Results arrive through onError or onAdLoaded on this
            // adapter.
            adLoader.loadAd(builder.build());            
        }else{
            Log.e(TAG,"Failed to load advertisement: Context has expired");
            if(mListener!=null){
                mListener.onAdEvent(new AdEvent(107, 5004, 555555, "Context reference has been garbage collected"));
            }
        }    
    }

    @Override
    public void onError(AdError adError) {
        logger.logAdLoadFailed(adError.getCode(), adError.getMessage());
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(107, 5004, adError.getCode(), adError.getMessage()));
        }
    }

    @Override
    public void onAdLoaded(BannerAd adObject) {
        logger.logAdLoaded();
        // If a different ad object arrives, the previous banner is destroyed first. The same
        // object delivered again is kept as is.
        if (mBannerAd != null && mBannerAd != adObject) {
            mBannerAd.destroy();
        }
        mBannerAd = adObject;
        mBannerAd.setAdInteractionListener(this);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(100));
        }
    }

    @Override
    public View getAdView() {
        return mBannerAd != null ? mBannerAd.adView() : null;
    }

    @Override
    public void onAdError(AdError adError) {
        logger.logAdShowFailed(adError.getCode(), adError.getMessage());
        if (mListener != null) {
            // Show failures pass null as the second argument, unlike the 5004 used for load
            // failures.
            mListener.onAdEvent(new AdEvent(110, null, adError.getCode(), adError.getMessage()));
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
    public void onAdClicked() {
        logger.logAdClicked();
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(105));
        }
    }

    /**
     * Opening and closing send no event to the listener.
     */
    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void setPayload(String payload) {
        this.mPayload = payload;
    }
}
