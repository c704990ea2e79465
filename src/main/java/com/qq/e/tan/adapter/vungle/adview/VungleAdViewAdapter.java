/*
 * Adapts a Vungle banner to the host's BaseAdViewAd contract. loadAd goes through
 * OverseaLoadAdUtil, which calls back onInitSuccess or onInitFail on this object. On success it
 * builds a VungleBannerView sized from the ext string and starts its load, and the
 * BannerAdListener callbacks are then turned into AdEvents for the listener. The payload is read
 * when init succeeds and the listener when each event fires, so both must be set before those
 * points; getAdView returns null until init succeeds and again after destroy.
 */
package com.qq.e.tan.adapter.vungle.adview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adapter.vungle.util.VungleExtParser;
import com.qq.e.tan.adapter.vungle.util.VungleManager;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseAdViewAd;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BaseAd;
import com.vungle.ads.VungleAdSize;
import com.vungle.ads.VungleBannerView;
import com.vungle.ads.VungleError;

/**
 * Vungle Banner 广告适配器
 */
public class VungleAdViewAdapter extends BaseAdViewAd implements OverseaLoadAdUtil.InitCallBack, BannerAdListener {
    private static final String TAG = VungleAdViewAdapter.class.getSimpleName();
    private AdapterLogger logger = new AdapterLogger("Vungle", AdapterLogger.AdType.BANNER);
    private VungleBannerView mVungleBannerView;
    private String mPosId;
    private String mExt;
    private VungleAdSize mAdSize;
    private AdListener mListener;
    private String mPayload;

    public VungleAdViewAdapter(Context context, String appId, String posId, String ext) {
        super(context, appId, posId, ext);
        mPosId = posId;
        mExt = ext;
    }

    @Override
    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    @Override
    public void setPayload(String payload) {
        mPayload = payload;
    }

    /**
     * The throttle is shared by every Vungle banner adapter because it is keyed by this class; it
     * is built from the first ext that carries a throttle field, and when throttled the listener
     * receives no event.
     */
    @Override
    public void loadAd() {
        // 1. sdk 初始化
        OverseaLoadAdUtil.load(VungleAdViewAdapter.this, VungleManager.getInstance(), ThrottleUtil.getInstance(mExt,
                VungleAdViewAdapter.class));
    }

    @Override
    public void destroy() {
        if (mVungleBannerView != null) {
            mVungleBannerView.finishAd();
            // Clearing the listener after finishAd stops further banner callbacks reaching this
            // adapter, and nulling the field makes getAdView return null.
            mVungleBannerView.setAdListener(null);
            mVungleBannerView = null;
        }
    }

    @Override
    public View getAdView() {
        return mVungleBannerView;
    }

    @Override
    public void onInitSuccess() {
        logger.logInitSuccess();
        Context context = getContext();
        // The view is created only after init succeeds, so a context that has become null by then
        // is reported as an error instead of being used to build the banner.
        if (context != null) {
            mAdSize = VungleExtParser.parser(mExt);
            mVungleBannerView = new VungleBannerView(context, mPosId, mAdSize);
            mVungleBannerView.setAdListener(this);
            // An empty payload is passed to the banner as null rather than as an empty string.
            if (TextUtils.isEmpty(mPayload)) {
                mVungleBannerView.load(null);
            } else {
                mVungleBannerView.load(mPayload);
            }
        } else {
            // EXP.1 初始化成功，但无 context，属于上下文逻辑异常
            if (mListener != null) {
                // This has the same event shape as onInitFail, but uses code -2 to mark a missing
                // context instead of an SDK error code.
                mListener.onAdEvent(new AdEvent(107, 5004, -2, "context_error"));
            }
        }
    }

    @Override
    public void onInitFail(int code, String msg) {
        logger.logInitFailed(code, msg);
        if (mListener != null) {
            // EXP 1. 使用出海方 sdk 返回的错误码和错误信息
            mListener.onAdEvent(new AdEvent(107, 5004, code, msg));
        }
    }

    @Override
    public void onAdLoaded(BaseAd baseAd) {
        logger.logAdLoaded(baseAd.toString());
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(100));
        }
    }

    /**
     * Start and end are only logged; no AdEvent is sent for them.
     */
    @Override
    public void onAdStart(BaseAd baseAd) {
        Log.i(TAG, "onAdStart");
    }

    @Override
    public void onAdImpression(BaseAd baseAd) {
        logger.logAdImpressed(baseAd.toString());
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(103));
        }
    }

    @Override
    public void onAdEnd(BaseAd baseAd) {
        Log.i(TAG, "onAdEnd");
    }

    @Override
    public void onAdClicked(BaseAd baseAd) {
        logger.logAdClicked(baseAd.toString());
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(105));
        }
    }

    @Override
    public void onAdFailedToLoad(BaseAd baseAd, VungleError adError) {
        logger.logAdLoadFailed(adError.getErrorMessage());
        if (mListener != null) {
            // 加载失败时 code 固定取 -1
            mListener.onAdEvent(new AdEvent(107, 5004, -1, adError.getErrorMessage()));
        }
    }

    @Override
    public void onAdFailedToPlay(BaseAd baseAd, VungleError adError) {
        String msg = adError.getErrorMessage();
        // When the message is null or empty, the error's string form is used instead, so the log
        // and the event still carry some text.
        if (msg == null || msg.isEmpty()) {
            msg = String.valueOf(adError);
        }
        logger.logAdShowFailed(msg);
        if (mListener != null) {
            mListener.onAdEvent(new AdEvent(110, null, -1, msg));
        }
    }

    @Override
    public void onAdLeftApplication(BaseAd baseAd) {
        // do nothing
    }

}
