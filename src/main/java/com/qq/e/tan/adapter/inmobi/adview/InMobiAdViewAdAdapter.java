/*
 * Loads and shows an InMobi banner after the shared init flow succeeds. loadAd refreshes InMobi
 * privacy settings and hands this adapter, as the init callback, to OverseaLoadAdUtil.load
 * together with InMobiManager and a throttle built from ext. onInitSuccess then creates the
 * InMobiBanner, sizes it from ext, and loads it with the bidding payload if setPayload supplied
 * one. SDK events from InternalListener become AdEvent objects sent through the AdListenerProxy
 * that setAdListener fills.
 */
package com.qq.e.tan.adapter.inmobi.adview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.qq.e.tan.adapter.inmobi.util.InMobiManager;
import com.qq.e.tan.adapter.inmobi.util.InMobiUtils;
import com.qq.e.tan.adapter.util.AdListenerProxy;
import com.qq.e.tan.adapter.util.AdapterLogger;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.adapter.util.PxUtils;
import com.qq.e.tan.adapter.util.ThrottleUtil;
import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adevent.AdListener;
import com.qq.e.tan.interfaces.BaseAdViewAd;

import java.util.Map;

/**
 * InMobi 横幅广告适配器
 */
public class InMobiAdViewAdAdapter extends BaseAdViewAd implements OverseaLoadAdUtil.InitCallBack {

  private static final String TAG = InMobiAdViewAdAdapter.class.getSimpleName();

  private final AdapterLogger logger = new AdapterLogger("InMobi", AdapterLogger.AdType.BANNER);

  /**
   * Every event goes through this proxy, whose target is set by setAdListener.
   */
  private final AdListenerProxy mListener = new AdListenerProxy();

  /** InMobi 横幅广告对象 */
  private InMobiBanner mBannerAd;

  /** 广告扩展参数 */
  private final String mExt;

  /** InMobi Placement ID */
  private final long mPlacementId;

  /**
   * Set by setPayload; when non-empty, onInitSuccess loads by payload bytes instead of a normal
   * request, so it must be set before the init callback runs.
   */
  private String mPayload;

  private AdMetaInfo mAdMetaInfo;

  public InMobiAdViewAdAdapter(
      Context context, String appId, String placementId, String ext) {
    super(context, appId, placementId, ext);
    this.mExt = ext;
    // Parsed once here; onInitSuccess rejects a result of 0 with error -1 before creating the
    // banner.
    this.mPlacementId = InMobiUtils.parsePlacementId(placementId);
  }

  @Override
  public void setAdListener(AdListener adListener) {
    this.mListener.setListener(adListener);
  }

  @Override
  public void loadAd() {
    InMobiManager.getInstance().updatePrivacySettings();
    OverseaLoadAdUtil.load(this, InMobiManager.getInstance(),
        ThrottleUtil.getInstance(mExt, InMobiAdViewAdAdapter.class));
  }

  /**
   * 销毁广告，释放广告加载中占有的资源
   */
  @Override
  public void destroy() {
    Log.i(TAG, "Destroying banner ad");
    if (mBannerAd != null) {
      mBannerAd.destroy();
      // Clearing the field makes getAdView return null after destroy and keeps a second destroy
      // call from touching the same banner.
      mBannerAd = null;
    }
  }

  @Override
  public View getAdView() {
    return mBannerAd;
  }

  @Override
  public void onInitSuccess() {
    logger.logInitSuccess();
    // Both checks report through event 107 with code 5004: -2 when the context is gone, -1 for a
    // placement ID of 0.
    Context ctx = getContext();
    if (ctx == null) {
      mListener.onAdEvent(new AdEvent(107, 5004, -2, "context_error"));
      return;
    }
    if (mPlacementId == 0) {
      mListener.onAdEvent(new AdEvent(107, 5004, -1, "Invalid placement ID"));
      return;
    }

    Log.i(TAG, "Creating InMobi banner with placement ID: " + mPlacementId);

    mBannerAd = new InMobiBanner(ctx, mPlacementId);
    mBannerAd.setListener(new InternalListener());

    // 解析并设置广告尺寸
    Pair<Integer, Integer> bannerSize = InMobiUtils.extractBannerSize(mExt);
    // Width and height come from ext in dp and are converted to pixels for the layout params.
    mBannerAd.setLayoutParams(new LinearLayout.LayoutParams(
        PxUtils.dpToPx(ctx, bannerSize.first),
        PxUtils.dpToPx(ctx, bannerSize.second)));

    // 刷新间隔设为一天，相当于关闭自动刷新
    mBannerAd.setRefreshInterval(86400);

    // 加载广告
    if (!TextUtils.isEmpty(mPayload)) {
      Log.i(TAG, "Loading banner with payload:" + mPayload);
      // getBytes uses the platform default charset, which is UTF-8 on Android.
      mBannerAd.load(mPayload.getBytes());
    } else {
      Log.i(TAG, "Loading banner normally");
      mBannerAd.load();
    }
  }

  @Override
  public void onInitFail(int errorCode, String errorMsg) {
    logger.logInitFailed(errorCode, errorMsg);
    mListener
        .onAdEvent(new AdEvent(107, 5004, errorCode, errorMsg));
  }

  @Override
  public void setPayload(String payload) {
    mPayload = payload;
  }

  /**
   * 内部监听器实现
   *
   * <p><strong>回调说明：</strong></p>
   * <ul>
   *   <li>处理广告生命周期回调</li>
   *   <li>转换回调到统一接口</li>
   *   <li>记录日志</li>
   * </ul>
   */
  private class InternalListener extends BannerAdEventListener {

    @Override
    public void onAdLoadSucceeded(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
      logger.logAdLoaded();
      mAdMetaInfo = adMetaInfo;
      // A successful load is reported as event 100; clicks send 105 and impressions 103, while
      // display, dismiss and leave-application are only logged.
      mListener.onAdEvent(new AdEvent(100));
    }

    @Override
    public void onAdDisplayed(InMobiBanner inMobiBanner) {
      Log.i(TAG, "Banner ad displayed");
    }

    @Override
    public void onUserLeftApplication(InMobiBanner inMobiBanner) {
      Log.i(TAG, "User left application");
    }

    @Override
    public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus status) {
      // The error code is the ordinal of the status-code enum, so it depends on the enum's
      // declaration order in the InMobi SDK rather than on a fixed code.
      int errorCode = status.getStatusCode().ordinal();
      String errorMsg = status.getMessage();
      logger.logAdLoadFailed(errorCode, errorMsg);
      mListener.onAdEvent(
          new AdEvent(107, 5004, errorCode, errorMsg));
    }

    @Override
    public void onAdDismissed(InMobiBanner inMobiBanner) {
      Log.i(TAG, "Banner ad dismissed");
    }

    @Override
    public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
      logger.logAdClicked();
      mListener.onAdEvent(new AdEvent(105));
    }

    @Override
    public void onAdImpression(InMobiBanner inMobiBanner) {
      logger.logAdImpressed();
      mListener.onAdEvent(new AdEvent(103));
    }

  }
}
