/*
 * Puts a Mintegral banner view behind the host's ad-view interface. loadAd passes the adapter to
 * OverseaLoadAdUtil with the shared Mintegral init manager and a per-ext throttle. Once init
 * succeeds, onInitSuccess configures the view from the parsed ext and loads it, either normally or
 * from a bid payload set earlier. The view's banner callbacks are turned into numeric AdEvents and
 * forwarded through the listener proxy. Init and load failures both emit the same event and
 * sub-code with the error details.
 */
package com.qq.e.tan.adapter.mintegral.adview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;
import com.qq.e.tan.adapter.mintegral.util.ErrorAdapter;
import com.qq.e.tan.adapter.mintegral.util.MTGExtParser;
import com.qq.e.tan.adapter.mintegral.util.MintegralManager;
import com.qq.e.tan.adapter.util.AdListenerProxy;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseAdViewAd;

public class MtgAdViewAdAdapter extends BaseAdViewAd implements OverseaLoadAdUtil.InitCallBack, BannerAdListener {
    private static final String TAG = MtgAdViewAdAdapter.class.getSimpleName();
    private final String mExt;
    private final String mPosId;
    private final MBBannerView mAdView;
    private String mPayload;
    private final AdapterLogger logger = new AdapterLogger(
            "Mintegral",
            AdapterLogger.AdType.BANNER
    );

    private final AdListenerProxy mListener = new AdListenerProxy();

    private final MTGExtParser mParser;

    /**
     * The ext is parsed once here for the banner size and unit id. appKey is kept as the placement
     * id and later passed as the first id to init. The view is created now, so getAdView never
     * returns null, even before loading.
     */
    public MtgAdViewAdAdapter(final Context context, final String accountId, final String appKey, final String ext) {
        super(context, accountId, appKey, ext);
        mParser = new MTGExtParser();
        mExt = ext;
        mPosId = appKey;
        mParser.initParser(ext);
        mAdView = new MBBannerView(context);
    }
    @Override
    public void setAdListener(final AdListener listener) {
        mListener.setListener(listener);
    }

    @Override
    public void loadAd() {
        // Init and the throttle are handled by OverseaLoadAdUtil, which calls back onInitSuccess
        // or onInitFail on this adapter.
        OverseaLoadAdUtil.load(this, MintegralManager.getInstance(), ThrottleUtil.getInstance(mExt,MtgAdViewAdAdapter.class));
    }

    @Override
    public void destroy() {
        Log.i(TAG, "destroy: ");
        mAdView.release();
    }

    @Override
    public View getAdView() {
        return mAdView;
    }

    /**
     * Must be set before init completes: onInitSuccess reads it once to choose between a plain
     * load and a bid load.
     */
    @Override
    public void setPayload(final String payload) {
        mPayload = payload;
    }

    @Override
    public void onInitSuccess() {
        // Only the size type comes from ext; width and height are passed as 0.
        BannerSize bannerSize = new BannerSize(mParser.getBannerSize(), 0, 0);
        mAdView.init(bannerSize, mPosId, mParser.getUnitId());

        mAdView.setRefreshTime(0);
        // The listener is attached just before loading, so all load callbacks reach this adapter.
        mAdView.setBannerAdListener(this);
        mAdView.setAllowShowCloseBtn(false);
        logger.logInitSuccess();
        // An empty or null payload means a plain load; otherwise the payload is passed to
        // loadFromBid.
        if (TextUtils.isEmpty(mPayload)) {
            mAdView.load();
        } else {
            mAdView.loadFromBid(mPayload);
        }
    }

    @Override
    public void onInitFail(int errorCode, String errorMsg) {
        logger.logInitFailed(errorCode, errorMsg);
        // Init failures use the same event and sub-code as load failures but carry the init
        // manager's raw code and message.
        mListener.onAdEvent(new AdEvent(
                107, 5004,
                errorCode, errorMsg));
    }

    @Override
    public void onLoadFailed(final MBridgeIds mBridgeIds, final String s) {
        // The SDK gives only a message string; ErrorAdapter maps it to the numeric code and
        // message sent on.
        final Pair<Integer, String> error = ErrorAdapter.adaptError(s);
        logger.logAdLoadFailed(s);
        mListener.onAdEvent(new AdEvent(
                107, 5004,
                error.first, error.second));
    }

    @Override
    public void onLoadSuccessed(final MBridgeIds mBridgeIds) {
        logger.logAdLoaded();
        mListener.onAdEvent(new AdEvent(100));
    }

    @Override
    public void onLogImpression(final MBridgeIds mBridgeIds) {
        logger.logAdImpressed();
        mListener.onAdEvent(new AdEvent(103));
    }

    @Override
    public void onClick(final MBridgeIds mBridgeIds) {
        logger.logAdClicked();
        mListener.onAdEvent(new AdEvent(105));
    }

    @Override
    public void onLeaveApp(final MBridgeIds mBridgeIds) {
        Log.i(TAG, "onLeaveApp: " + mBridgeIds);
    }

    @Override
    public void showFullScreen(final MBridgeIds mBridgeIds) {
        Log.i(TAG, "showFullScreen: " + mBridgeIds);
    }

    /**
     * Among the view callbacks, only this one emits an event (112); leave-app, full-screen show
     * and banner close only log.
     */
    @Override
    public void closeFullScreen(final MBridgeIds mBridgeIds) {
        Log.i(TAG, "closeFullScreen: " + mBridgeIds);
        mListener.onAdEvent(new AdEvent(112));
    }

    @Override
    public void onCloseBanner(final MBridgeIds mBridgeIds) {
        Log.i(TAG, "onCloseBanner: " + mBridgeIds);
    }

    @Override
    public String getReqId() {
        // A request id is returned only for bid loads; a plain load returns null.
        if (TextUtils.isEmpty(mPayload)) {
            return null;
        }
        return mAdView != null?mAdView.getRequestId():null;
    }
}
