/*
 * Bridges the Mintegral reward-video SDK to the host's reward-ad interface. The flow matches the
 * interstitial adapter: loadAd goes through OverseaLoadAdUtil, onInitSuccess calls
 * loadADAfterInitSuccess, which builds the plain handler or the bid handler by whether a payload
 * is set, and the SDK callbacks become numbered AdEvents. The listener is held directly, so every
 * event send is guarded by a null check, and events are dropped while no listener is set.
 * mHasShown is set in showAd before the SDK shows, and the reward event is sent from onAdClose
 * only for a complete view.
 */
package com.qq.e.tan.adapter.mintegral.reward;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.qq.e.tan.adapter.mintegral.util.ErrorAdapter;
import com.qq.e.tan.adapter.mintegral.util.MTGExtParser;
import com.qq.e.tan.adapter.mintegral.util.MintegralManager;
import com.qq.e.tan.adapter.util.AdExpirationUtils;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.api.ServerSideVerificationOptions;
import com.qq.e.tan.interfaces.BaseRewardAd;

public class MtgRewardVideoAdAdapter extends BaseRewardAd implements OverseaLoadAdUtil.InitCallBack,
    RewardVideoListener {

  private static final String TAG = MtgRewardVideoAdAdapter.class.getSimpleName();
  private final AdapterLogger logger = new AdapterLogger("Mintegral",
      AdapterLogger.AdType.REWARD_VIDEO);

  private final String mUnitId;
  private final String mPosId;
  private final String mExt;

  private long mLoadTime;
  private boolean mHasShown;

  /**
   * Null until setAdListener is called; every send below checks it first.
   */
  private AdListener mListener;
  private MBRewardVideoHandler mMBRewardVideoHandler;
  private MBBidRewardVideoHandler mMBBidRewardVideoHandler;
  private String mPayload;

  public MtgRewardVideoAdAdapter(Context context, String name, String posId, String ext) {
    super(context, name, posId, ext);
    mExt = ext;
    MTGExtParser parser = new MTGExtParser();
    parser.initParser(mExt);
    mUnitId = parser.getUnitId();
    mPosId = posId;
  }

  @Override
  public boolean supportVideoCompletion() {
    return true;
  }

  @Override
  public void setAdListener(AdListener adListener) {
    mListener = adListener;
  }

  @Override
  public void loadAd() {
    OverseaLoadAdUtil.load(this, MintegralManager.getInstance(),
        ThrottleUtil.getInstance(mExt, MtgRewardVideoAdAdapter.class));
  }

  private void loadADAfterInitSuccess() {
    Context context = getContext();
    // Without a context no handler is built, and the load ends with event 107, code 5004 and
    // sub-code -2, if a listener is set.
    if (context == null) {
      if (mListener != null) {
        mListener.onAdEvent(new AdEvent(107,
            5004, -2, "context_error"));
      }
    } else {
      // The payload must already be set at this point; an empty payload selects the plain handler
      // and a non-empty one selects bid loading.
      if (TextUtils.isEmpty(mPayload)) {
        mMBRewardVideoHandler = new MBRewardVideoHandler(context, mPosId, mUnitId);
        mMBRewardVideoHandler.setRewardVideoListener(this);
        mMBRewardVideoHandler.load();
      } else {
        mMBBidRewardVideoHandler = new MBBidRewardVideoHandler(context, mPosId, mUnitId);
        mMBBidRewardVideoHandler.setRewardVideoListener(this);
        mMBBidRewardVideoHandler.loadFromBid(mPayload);
      }
    }
  }

  @Override
  public void showAd() {
    logger.logAdShowStart();
    if(!isValid()) {
      int errorCode = 7000;
      String errorMsg = "The ad is invalid";
      logger.logAdShowFailed(errorMsg);
      if (mListener != null) {
        mListener.onAdEvent(new AdEvent(110, null, errorCode, errorMsg));
      }
      return;
    }
    // Set before asking the SDK to show, so a second showAd call made before onAdShow fires is
    // refused by isValid; onAdShow does not set this flag.
    mHasShown = true;
    if (TextUtils.isEmpty(mPayload)) {
      mMBRewardVideoHandler.show();
    } else {
      mMBBidRewardVideoHandler.showFromBid();
    }
  }

  @Override
  public void setVolumeOn(boolean volumeOn) {
    // 2 plays with sound, 1 plays muted
    if (mMBRewardVideoHandler != null) {
      // Applies only to handlers that already exist; before a load both are null and the setting
      // is not stored for later.
      mMBRewardVideoHandler.playVideoMute(volumeOn ? 2 : 1);
    }
    if (mMBBidRewardVideoHandler != null) {
      mMBBidRewardVideoHandler.playVideoMute(volumeOn ? 2 : 1);
    }
  }

  @Override
  public boolean isValid() {
    // All three must hold: the matching handler reports ready, showAd has not run since the last
    // load, and the load is under an hour old.
    return isMtgValid() && !mHasShown && !isExpired();
  }

  private boolean isMtgValid() {
    if (TextUtils.isEmpty(mPayload)) {
      return mMBRewardVideoHandler != null && mMBRewardVideoHandler.isReady();
    } else {
      return mMBBidRewardVideoHandler != null && mMBBidRewardVideoHandler.isBidReady();
    }
  }

  private boolean isExpired() {
    // 60 * 60 * 1000 = 3,600,000 ms, so an ad loaded at time T is expired from T plus one hour.
    return AdExpirationUtils.isAdExpired(mLoadTime, 60 * 60 * 1000);
  }

  @Override
  public void onInitSuccess() {
    logger.logInitSuccess();
    loadADAfterInitSuccess();
  }

  @Override
  public void onInitFail(int errorCode, String errorMsg) {
    logger.logInitFailed(errorCode, errorMsg);
    if (mListener != null) {
      mListener.onAdEvent(new AdEvent(107, 5004, errorCode, errorMsg));
    }
  }

  @Override
  public void setPayload(String payLoad) {
    mPayload = payLoad;
  }

  @Override
  public String getReqId() {
    // Unlike isValid, this ignores the payload and checks the plain handler first. If an earlier
    // load created a plain handler and a later one created a bid handler, the plain handler's id
    // is returned; "" is returned when neither handler exists.
    if (mMBRewardVideoHandler != null) {
      return mMBRewardVideoHandler.getRequestId();
    }
    if (mMBBidRewardVideoHandler != null) {
      return mMBBidRewardVideoHandler.getRequestId();
    }
    return "";
  }

  @Override
  public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
  }

  @Override
  public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
    logger.logAdLoaded();
    // Same reset as in the interstitial: this starts the expiry window and re-arms isValid, then
    // sends events 100 and 201 in that order.
    mLoadTime = System.currentTimeMillis();
    mHasShown = false;
    if (mListener != null) {
      mListener.onAdEvent(new AdEvent(100));
      mListener.onAdEvent(new AdEvent(201));
    }
  }

  @Override
  public void onLoadSuccess(MBridgeIds mBridgeIds) {
    // Only logs; readiness is reported from onVideoLoadSuccess instead.
    Log.i(TAG, "onLoadSuccess");
  }

  @Override
  public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
    logger.logAdLoadFailed(s);
    if (mListener != null) {
      // The raw SDK message is passed on with a fixed sub-code of -1, not mapped through
      // ErrorAdapter as it is in onShowFail.
      mListener.onAdEvent(new AdEvent(107, 5004, -1, s));
    }
  }

  @Override
  public void onAdShow(MBridgeIds mBridgeIds) {
    logger.logAdShown();
    logger.logAdImpressed();
    if (mListener != null) {
      mListener.onAdEvent(new AdEvent(102));
      mListener.onAdEvent(new AdEvent(103));
    }
  }

  @Override
  public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
    logger.logAdClosed();
    if (mListener != null) {
      mListener.onAdEvent(new AdEvent(106));
      // Event 106 is always sent first; the reward event 104, with an empty string, follows only
      // when the SDK reports a complete view. Both sit inside the listener check, so the reward is
      // also dropped when no listener is set.
      if (rewardInfo.isCompleteView()) {
        logger.logRewardEarned();
        mListener.onAdEvent(new AdEvent(104, ""));
      }
    }
  }

  @Override
  public void onShowFail(MBridgeIds mBridgeIds, String s) {
    Pair<Integer, String> error = ErrorAdapter.adaptError(s);
    logger.logAdShowFailed(error.first, error.second);
    if (mListener != null) {
      mListener.onAdEvent(new AdEvent(110, null, error.first, error.second));
    }
  }

  @Override
  public void onVideoAdClicked(MBridgeIds mBridgeIds) {
    logger.logAdClicked();
    if (mListener != null) {
      mListener.onAdEvent(new AdEvent(105));
    }
  }

  @Override
  public void onVideoComplete(MBridgeIds mBridgeIds) {
    Log.i(TAG, "onVideoComplete");
    if (mListener != null) {
      // Event 204 marks the end of playback; it is separate from the reward decision, which is
      // made in onAdClose.
      mListener.onAdEvent(new AdEvent(204));
    }
  }

  @Override
  public void onEndcardShow(MBridgeIds mBridgeIds) {
    Log.i(TAG, "onEndCardShow");
  }
}
