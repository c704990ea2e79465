/*
 * Wraps an AppLovinAdView as a banner for the TAN ad interface. The view is built in the
 * constructor with the size parsed from ext. loadAd goes through OverseaLoadAdUtil with the
 * AppLovin manager and a throttle, and this adapter, as the InitCallBack, starts the real load in
 * onInitSuccess or reports an error in onInitFail. AppLovin load, display and click callbacks are
 * turned into AdEvent codes for the single listener set by setAdListener.
 */
package com.qq.e.tan.adapter.applovin.adview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdkUtils;
import com.qq.e.tan.adapter.applovin.util.ApplovinExtParser;
import com.qq.e.tan.adapter.applovin.util.ApplovinManager;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseAdViewAd;

/**
 * Applovin横幅广告适配器
 */
public class ApplovinAdViewAdAdapter extends BaseAdViewAd implements
        AppLovinAdLoadListener,
        AppLovinAdDisplayListener,
        AppLovinAdClickListener,
        AppLovinAdViewEventListener,
        OverseaLoadAdUtil.InitCallBack {

    private static final String TAG = "ApplovinAdViewAdAdapter";
    
    private final AdapterLogger logger = new AdapterLogger("Applovin", AdapterLogger.AdType.BANNER);

    private final String mPosId;
    private final String mExt;

    private AppLovinAdView mAdView;
    private AdListener mListener;

    /**
     * The view exists from construction on, so getAdView returns a non-null view before any load.
     * Its layout params come from dp to px, for example 320x50 dp on a density-2 screen gives
     * 640x100 px.
     */
    public ApplovinAdViewAdAdapter(Context context, String funId, String posId, String ext) {
        super(context, funId, posId, ext);
        mPosId = posId;
        mExt = ext;
        
        // 在构造函数中创建AppLovinAdView，支持不同的banner尺寸
        ApplovinExtParser.AdSizeInfo adSizeInfo = ApplovinExtParser.parseAdSizeInfo(mExt);
        mAdView = new AppLovinAdView(adSizeInfo.adSize, mPosId, context);
        
        int width = AppLovinSdkUtils.dpToPx(context, adSizeInfo.bannerWidthDp);
        int height = AppLovinSdkUtils.dpToPx(context, adSizeInfo.bannerHeightDp);
        mAdView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    @Override
    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    @Override
    public void loadAd() {
        // The adapter passes itself as the init callback, so the load runs only after init
        // succeeds, and the throttle instance is chosen by ext and this class.
        OverseaLoadAdUtil.load(this, ApplovinManager.getInstance(),
                ThrottleUtil.getInstance(mExt, ApplovinAdViewAdAdapter.class));
    }

    /**
     * Listeners are attached here rather than in the constructor, so AppLovin callbacks reach this
     * adapter only once a load starts. Each call sets the same listeners again before loadNextAd.
     */
    private void loadAdAfterInitSuccess() {
        if (getContext() != null) {
            // mAdView已在构造函数中创建，此处只需设置监听器并加载广告
            mAdView.setAdLoadListener(this);
            mAdView.setAdDisplayListener(this);
            mAdView.setAdClickListener(this);
            mAdView.setAdViewEventListener(this);
            mAdView.loadNextAd();
        } else {
            if (mListener != null) {
                // A missing context is reported with code -2 and "context_error", and no load is
                // attempted.
                mListener.onAdEvent(new AdEvent(107, 
                    5004, -2, "context_error"));
            }
        }
    }

    @Override
    public void destroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public View getAdView() {
        Log.i(TAG, "getAdView，mAdView：" + mAdView);
        return mAdView;
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        loadAdAfterInitSuccess();
    }

    @Override
    public void onInitFail(int code, String msg) {
        logger.logInitFailed(code, msg);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(107, 
                5004, code, msg));
        }
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        logger.logAdLoaded();
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(100));
        }
        // 曝光事件统一由Applovin回调adDisplayed()时上报
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        logger.logAdLoadFailed(errorCode);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(107, 
                5004, errorCode, "no_reason"));
        }
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        logger.logAdImpressed();
        // 此回调主要用来上报曝光，监测曝光时常
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(103));
        }
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        Log.i(TAG, "Banner ad hidden");
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        logger.logAdClicked();
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(105));
        }
    }

    @Override
    public void adOpenedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
        Log.i(TAG, "Banner ad opened fullscreen");
    }

    @Override
    public void adClosedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
        Log.i(TAG, "Banner ad closed fullscreen");
    }

    @Override
    public void adLeftApplication(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
        Log.i(TAG, "Banner ad left application");
    }

    @Override
    public void adFailedToDisplay(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView, AppLovinAdViewDisplayErrorCode code) {
        Integer errorCode = code != null ? code.ordinal() : null;
        String errorMessage = code != null ? "Banner ad failed to display:" + code : "Banner ad failed to display";
        logger.logAdShowFailed(errorMessage);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(110, 
                null, errorCode, errorMessage));
        }
    }
}
