/*
 * Wraps an Audience Network banner AdView as a BaseAdViewAd and passes its callbacks to the host
 * listener. The view is created in the constructor with a size parsed from ext, so getAdView can
 * return it before anything has loaded. loadAd only starts SDK initialization through
 * OverseaLoadAdUtil. The actual request is made in onInitSuccess, which uses whatever payload was
 * stored by then. Init failure and the SDK's error, load, click and impression callbacks are
 * logged and turned into AdEvents sent through the listener proxy.
 */
package com.qq.e.tan.adapter.meta.adview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.qq.e.tan.adapter.meta.util.AudienceNetworkInitializeHelper;
import com.qq.e.tan.adapter.meta.util.MetaExtParser;
import com.qq.e.tan.adapter.util.AdListenerProxy;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.interfaces.BaseAdViewAd;

public class MetaAdViewAdAdapter extends BaseAdViewAd
      implements OverseaLoadAdUtil.InitCallBack, AdListener {
  private static final String TAG = "MetaAdViewAdAdapter";
  private final AdapterLogger logger = new AdapterLogger("Meta", AdapterLogger.AdType.BANNER);

  private final AdView mAdView;
  private final AdListenerProxy mListener = new AdListenerProxy();
  private final String mExt;
  protected String mPosId;
  private String mPayload;

  public MetaAdViewAdAdapter(Context context, String appId, String posId, String ext) {
      super(context, appId, posId, ext);
      mExt = ext;
      mPosId = posId;
      mAdView = new AdView(context, mPosId, MetaExtParser.parseAdSize(ext));
  }

  @Override
  public void setAdListener(com.qq.e.tan.adevent.AdListener listener) {
      mListener.setListener(listener);
  }

  @Override
  public void loadAd() {
      // Passes this adapter as the init callback, so the request itself is issued from
      // onInitSuccess or dropped in onInitFail; the throttle instance is looked up by ext and
      // adapter class.
      OverseaLoadAdUtil.load(this, AudienceNetworkInitializeHelper.getInstance(), ThrottleUtil.getInstance(mExt, MetaAdViewAdAdapter.class));
  }

  @Override
  public void destroy() {
      mAdView.destroy();
  }

  @Override
  public View getAdView() {
      return mAdView;
  }

  @Override
  public void setPayload(String payload) {
      mPayload = payload;
  }

  @Override
  public void onInitSuccess() {
      logger.logInitSuccess();
      AdView.AdViewLoadConfigBuilder adViewLoadConfigBuilder =
              mAdView.buildLoadAdConfig().withAdListener(this);
      // A non-empty payload makes this a bidding load, and null or empty loads without a bid;
      // setPayload must run before initialization succeeds to take effect.
      if (!TextUtils.isEmpty(mPayload)) {
          Log.i(TAG, "loadAd withBid: " + mPayload);
          adViewLoadConfigBuilder.withBid(mPayload);
      }
      mAdView.loadAd(adViewLoadConfigBuilder.build());
  }
  @Override
  public void onInitFail(int error, String msg) {
      logger.logInitFailed(error, msg);
      // Init failure is sent with the same event shape as an SDK load error in onError, differing
      // only in code and message.
      mListener.onAdEvent(new AdEvent(107, 5004, error, msg));
  }

  @Override
  public void onError(Ad ad, AdError adError) {
      int error = adError.getErrorCode();
      String msg = adError.getErrorMessage();

      logger.logAdLoadFailed(error, msg);
      mListener.onAdEvent(
              new AdEvent(
                      107, 5004, error, msg));
  }

  @Override
  public void onAdLoaded(Ad ad) {
      logger.logAdLoaded();
      mListener.onAdEvent(new AdEvent(100));
  }

  @Override
  public void onAdClicked(Ad ad) {
      logger.logAdClicked();
      mListener.onAdEvent(new AdEvent(105));
  }

  @Override
  public void onLoggingImpression(Ad ad) {
      logger.logAdImpressed();
      mListener.onAdEvent(new AdEvent(103));
  }
}
