/*
 * Bridges the Mintegral new-interstitial SDK to the host's interstitial interface. loadAd hands
 * this object to OverseaLoadAdUtil, together with the Mintegral manager and a throttle built from
 * the ext string. Once the SDK reports init, onInitSuccess creates either the plain handler or the
 * bid handler, depending on whether a payload was set, registers this object as its listener and
 * starts loading. The SDK callbacks then record the load time and the shown state, and forward
 * numbered AdEvents through the listener proxy. setPayload must be called before loading, and the
 * payload must not change until show, because isValid, showAd and getReqId all pick the handler by
 * the same empty-payload test.
 */
package com.qq.e.tan.adapter.mintegral.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.qq.e.tan.adapter.mintegral.util.ErrorAdapter;
import com.qq.e.tan.adapter.mintegral.util.MTGExtParser;
import com.qq.e.tan.adapter.mintegral.util.MintegralManager;
import com.qq.e.tan.adapter.util.AdExpirationUtils;
import com.qq.e.tan.adapter.util.AdListenerProxy;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseInterstitialAd;

public class MtgInterstitialAdAdapter extends BaseInterstitialAd implements OverseaLoadAdUtil.InitCallBack,
    NewInterstitialListener {
  private static final String TAG = MtgInterstitialAdAdapter.class.getSimpleName();

  private final String mUnitId;
  private final String mPosId;

  private String mPayload;

  private MBNewInterstitialHandler mInterstitialHandler;
  private MBBidNewInterstitialHandler mBidInterstitialHandler;

  /**
   * Created once with the adapter, so every callback below calls it without a null check;
   * setAdListener only sets the target it forwards to.
   */
  private final AdListenerProxy mListener = new AdListenerProxy();
  private final AdapterLogger logger = new AdapterLogger(
      "Mintegral", AdapterLogger.AdType.INTERSTITIAL);
  private final String mExt;

  /**
   * Set by onAdShow and cleared by onResourceLoadSuccess; mLoadTime stays 0 until the first
   * successful load.
   */
  private boolean mHasShown;
  private long mLoadTime;

  public MtgInterstitialAdAdapter(Context context, String name, String posId, String ext) {
    super(context, name, posId, ext);
    mExt     = ext;
    // The unit id is parsed out of ext, while posId is kept as given; onInitSuccess passes both to
    // whichever handler constructor it uses.
    MTGExtParser parser = new MTGExtParser();
    parser.initParser(mExt);
    mPosId   = posId;
    mUnitId  = parser.getUnitId();
  }

  @Override
  public void setAdListener(AdListener adListener) {
    mListener.setListener(adListener);
  }

  @Override
  public void loadAd() {
    OverseaLoadAdUtil.load(this, MintegralManager.getInstance(),
        ThrottleUtil.getInstance(mExt, MtgInterstitialAdAdapter.class));
  }

  @Override
  public void showAd(Activity activity) {
    logger.logAdShowStart();
    // isValid fails when no handler exists, the handler is not ready, an impression was already
    // recorded, or the load is over an hour old. It then sends event 110 with code 7000 and
    // returns before any handler is touched, so a null handler is never dereferenced.
    if (!isValid()) {
      int errorCode = 7000;
      String errorMsg = "The ad is invalid";
      logger.logAdShowFailed(errorMsg);
      mListener.onAdEvent(new AdEvent(110, null, errorCode, errorMsg));
      return;
    }
    // Uses the same empty-payload test that chose the handler in onInitSuccess, so show goes to
    // the handler that actually loaded.
    if (TextUtils.isEmpty(mPayload)) {
      mInterstitialHandler.show();
    } else {
      mBidInterstitialHandler.showFromBid();
    }
  }

  @Override
  public boolean isValid() {
    return isMtgValid() && !mHasShown && !isExpired();
  }

  private boolean isMtgValid() {
    if (TextUtils.isEmpty(mPayload)) {
      return mInterstitialHandler != null && mInterstitialHandler.isReady();
    } else {
      return mBidInterstitialHandler != null && mBidInterstitialHandler.isBidReady();
    }
  }

  private boolean isExpired() {
    // 60 * 60 * 1000 = 3,600,000 ms, that is one hour counted from mLoadTime.
    return AdExpirationUtils.isAdExpired(mLoadTime, 60 * 60 * 1000);
  }

  @Override
  public String getReqId() {
    // Returns the request id of the handler that matches the current payload mode, and null when
    // that handler has not been created yet, for example before init has finished.
    if (TextUtils.isEmpty(mPayload) && mInterstitialHandler != null) {
      return mInterstitialHandler.getRequestId();
    }
    if (!TextUtils.isEmpty(mPayload) && mBidInterstitialHandler != null) {
      return mBidInterstitialHandler.getRequestId();
    }
    return null;
  }

  @Override
  public void setPayload(String payload) {
    mPayload = payload;
  }

  @Override
  public void onInitSuccess() {
    logger.logInitSuccess();
    Context context = getContext();
    // Without a context no handler can be built, so the load ends at once with event 107, code
    // 5004 and sub-code -2.
    if (context == null) {
      int errorCode = 5004;
      String errorMsg = "context_error";
      mListener.onAdEvent(new AdEvent(107, errorCode, -2, errorMsg));
    } else {
      if (TextUtils.isEmpty(mPayload)) {
        mInterstitialHandler = new MBNewInterstitialHandler(context, mPosId, mUnitId);
        // The listener is attached before load() so that no load callback can arrive unhandled.
        mInterstitialHandler.setInterstitialVideoListener(this);
        mInterstitialHandler.load();
      } else {
        mBidInterstitialHandler = new MBBidNewInterstitialHandler(context, mPosId, mUnitId);
        mBidInterstitialHandler.setInterstitialVideoListener(this);
        mBidInterstitialHandler.loadFromBid(mPayload);
      }
    }
  }

  @Override
  public void onInitFail(int errorCode, String errorMsg) {
    logger.logInitFailed(errorCode, errorMsg);
    mListener.onAdEvent(new AdEvent(107, 5004, errorCode, errorMsg));
  }

  /**
   * Campaign data has arrived but resources have not; readiness is reported only from
   * onResourceLoadSuccess.
   */
  @Override
  public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
  }

  @Override
  public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
    logger.logAdLoaded();
    // Stamping the load time starts the one-hour window, and clearing mHasShown lets a reloaded
    // adapter pass isValid again.
    mLoadTime = System.currentTimeMillis();
    mHasShown = false;
    mListener.onAdEvent(new AdEvent(100));
  }

  @Override
  public void onResourceLoadFail(MBridgeIds mBridgeIds, String s) {
    logger.logAdLoadFailed(s);
    // The SDK's raw failure text is mapped by ErrorAdapter into a code and message pair for the
    // event.
    Pair<Integer, String> error = ErrorAdapter.adaptError(s);
    mListener.onAdEvent(new AdEvent(107, 5004, error.first, error.second));
  }

  @Override
  public void onVideoComplete(MBridgeIds mBridgeIds) {

  }

  @Override
  public void onAdShow(MBridgeIds mBridgeIds) {
    logger.logAdShown();
    logger.logAdImpressed();
    // The shown flag is set here, on the SDK's impression, not in showAd; events 102 and 103 are
    // sent in that order.
    mHasShown = true;
    mListener.onAdEvent(new AdEvent(102));
    mListener.onAdEvent(new AdEvent(103));
  }

  @Override
  public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
    logger.logAdClosed();
    mListener.onAdEvent(new AdEvent(106));
  }

  @Override
  public void onShowFail(MBridgeIds mBridgeIds, String s) {
    // Sends the same event 110 as the invalid-ad path in showAd, but with the code mapped from the
    // SDK message instead of 7000.
    Pair<Integer, String> error = ErrorAdapter.adaptError(s);
    logger.logAdShowFailed(error.first, error.second);
    mListener.onAdEvent(new AdEvent(110, null, error.first, error.second));
  }

  @Override
  public void onAdClicked(MBridgeIds mBridgeIds) {
    logger.logAdClicked();
    mListener.onAdEvent(new AdEvent(105));
  }

  @Override
  public void onEndcardShow(MBridgeIds mBridgeIds) {

  }

  @Override
  public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

  }
}
