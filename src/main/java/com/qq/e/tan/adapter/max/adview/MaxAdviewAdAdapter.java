/*
 * Wraps an AppLovin MaxAdView as a banner or MREC ad for the host's BaseAdViewAd contract. loadAd
 * only starts SDK initialisation through OverseaLoadAdUtil, and the real request runs from
 * onInitSuccess. That step attaches this adapter as the view's listener and applies any placement
 * taken from setDevCustomInfo. MaxAdView callbacks are then logged and turned into AdEvent objects
 * for the AdListener given to setAdListener, and the revenue of the last loaded ad is kept for
 * getC2SRevenueInMacro. setDevCustomInfo must run before initialisation completes for its
 * placement to be used.
 */
package com.qq.e.tan.adapter.max.adview;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;
import com.qq.e.tan.adapter.max.util.MaxExtParser;
import com.qq.e.tan.adapter.max.util.MaxManager;
import com.qq.e.tan.adapter.max.util.MaxUtils;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseAdViewAd;

import java.util.Map;

public class MaxAdviewAdAdapter extends BaseAdViewAd implements MaxAdViewAdListener, OverseaLoadAdUtil.InitCallBack {

    private static final String TAG = "MaxAdviewAdAdapter";
    private final String mExt;
    private final MaxAdView mAdView;

    private AdListener mListener;
    private final AdapterLogger logger = new AdapterLogger("Max", AdapterLogger.AdType.BANNER);
    /**
     * Stays -1 until onAdLoaded converts an ad's revenue, so getC2SRevenueInMacro reports -1
     * before any successful load.
     */
    private long mEcpm = -1;
    /**
     * Empty means no placement is set; filled by setDevCustomInfo and read once per request in
     * loadAdAfterInitSuccess.
     */
    private String mMiniAppId = "";

    public MaxAdviewAdAdapter(Context context, String appId, String posId, String ext) {
        super(context, appId, posId, ext);
        mExt = ext;
        // The parsed size picks both the ad format and the view's pixel size: MREC gives an MREC
        // view, any other size falls back to BANNER, and the dp width and height are converted for
        // this context's screen density.
        MaxExtParser.AdSizeInfo adSizeInfo = MaxExtParser.parseAdSizeInfo(mExt);
        if (adSizeInfo.adSize == AppLovinAdSize.MREC) {
            mAdView = new MaxAdView(posId, MaxAdFormat.MREC);
        } else {
            mAdView = new MaxAdView(posId, MaxAdFormat.BANNER);
        }
        int widthPx = AppLovinSdkUtils.dpToPx(context, adSizeInfo.bannerWidthDp);
        int heightPx = AppLovinSdkUtils.dpToPx(context, adSizeInfo.bannerHeightDp);
        mAdView.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
        mAdView.setBackgroundColor(Color.TRANSPARENT);
        mAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        // Auto-refresh is stopped right after construction, so each new ad comes from an explicit
        // loadAd call.
        mAdView.stopAutoRefresh();
    }

    @Override
    public void setAdListener(AdListener adListener) {
        mListener = adListener;
    }

    @Override
    public void loadAd() {
        // Passes this adapter as the init callback, together with the MaxManager singleton and a
        // throttle instance keyed by the ext string and this class; nothing is requested here, and
        // the request is issued from onInitSuccess.
        OverseaLoadAdUtil.load(
                this,
                MaxManager.getInstance(),
                ThrottleUtil.getInstance(mExt, MaxAdviewAdAdapter.class)
        );
    }

    private void loadAdAfterInitSuccess() {
        // The listener is attached only here, just before the request, so SDK callbacks reach this
        // adapter only after initialisation succeeded.
        mAdView.setListener(this);
        if (!mMiniAppId.isEmpty()) {
            Log.i(TAG, "setPlacement with mini_app_id=" + mMiniAppId);
            mAdView.setPlacement(mMiniAppId);
        }
        mAdView.loadAd();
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
    public long getC2SRevenueInMacro() {
        // Holds the value computed in the latest onAdLoaded; a later load failure does not reset
        // it.
        return mEcpm;
    }

    @Override
    public void setDevCustomInfo(String customInfo) {
        // An empty result leaves the view without a placement on the next request.
        mMiniAppId = MaxUtils.parseMiniAppId(customInfo);
        if (!mMiniAppId.isEmpty()) {
            Log.i(TAG, "setDevCustomInfo: mini_app_id=" + mMiniAppId);
        }
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        loadAdAfterInitSuccess();
    }

    @Override
    public void onInitFail(int errCode, String errMsg) {
        logger.logInitFailed(errCode, errMsg);
        if (mListener != null) {
            // Reports an initialisation failure with the same event code and 5004 sub-code as a
            // load failure, carrying the init error code and message.
            mListener.onAdEvent(new AdEvent(107, 5004, errCode, errMsg));
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        logger.logAdLoaded(ad.toString());
        // Overwritten on every successful load, so with auto-refresh stopped it tracks the ad from
        // the latest explicit request.
        mEcpm = MaxUtils.convertRevenueToMicroEcpm(ad.getRevenue());
        if (mListener != null) {
            // The extra info carries the network name, its placement and the revenue precision
            // from the loaded MaxAd.
            Map<String, String> extraInfo = MaxUtils.buildMediationExtraInfo(
                    ad.getNetworkName(),
                    ad.getNetworkPlacement(),
                    ad.getRevenuePrecision()
            );
            mListener.onAdEvent(new AdEvent(100, extraInfo));
        }
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        logger.logAdImpressed();
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(103));
        }
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        // Hidden, expanded and collapsed callbacks are only logged and produce no event for the
        // listener.
        Log.i(TAG, "onAdHidden");
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        logger.logAdClicked();
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(105));
        }
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        logger.logAdLoadFailed(maxError.getCode(), maxError.getMessage());
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(107, 5004, maxError.getCode(), maxError.getMessage()));
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        logger.logAdShowFailed(maxError.getCode(), maxError.getMessage());
        if (mListener != null) {
            // Display failures carry a null second argument instead of the 5004 sub-code used for
            // load and init failures.
            mListener.onAdEvent(new AdEvent(110, null, maxError.getCode(), maxError.getMessage()));
        }
    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {
        Log.i(TAG, "onAdExpanded");
    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {
        Log.i(TAG, "onAdCollapsed");
    }
}
