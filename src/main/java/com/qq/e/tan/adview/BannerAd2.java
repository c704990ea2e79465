/*
 * Loads banner ads through the mediation loader and shows the winning network's view inside the
 * given container. createAdapter builds each network adapter by reflection, loadAd sends its
 * events to onAdEvent, and notifyAdResult swaps the winning view into the container and passes the
 * outcome on through listener3. The loaded, impressed and loadedAt flags let release report how
 * long an ad that was never displayed stayed loaded. scheduleRefresh and cancelRefresh share
 * elapsedTime and resumedAt, so a paused refresh resumes with only the time that remains.
 */
package com.qq.e.tan.adview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.api.TanAd;
import com.qq.e.tan.api.TanAdFormat;
import com.qq.e.tan.api.ads.TanAdView;
import com.qq.e.tan.common.AdErrors;
import com.qq.e.tan.common.ClassLoaderUtil;
import com.qq.e.tan.common.HandlerUtil;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.interfaces.AbstractBaseAd;
import com.qq.e.tan.interfaces.BaseAdViewAd;
import com.qq.e.tan.interfaces.IBaseAdnAd;
import com.qq.e.tan.mediation.AdReporter;
import com.qq.e.tan.mediation.BaseMediationLoader;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.util.AdError;

import java.lang.reflect.Constructor;

public final class BannerAd2 extends BaseMediationLoader {

    public final TanAdView container;

    public final ListenerProxy listener3;
    public final int refreshIntervalMs;

    public BaseAdViewAd currentAdView;
    public NetworkConfig loadInfo;
    public TanAd currentAd;
    
    // 添加用于曝光埋点的状态标识
    public boolean impressed;  // 用于触发曝光事件
    public boolean loaded;     // 用于标识广告是否加载成功，且尚未被关闭
    public long loadedAt;      // 用于计算广告停留时长
    
    // 自动刷新相关字段
    public long elapsedTime = 0L;
    public boolean paused;
    public boolean windowVisible;
    public boolean loadCalled;
    public boolean destroyed;
    /**
     * Wall-clock time of the last scheduleRefresh. It stays 0 until the first one, so
     * cancelRefresh leaves elapsedTime unchanged before that.
     */
    public long resumedAt = 0L;
    /**
     * Held in a final field so the Runnable that is posted is the same instance that
     * removeCallbacks later matches. A new method reference created each time might not match.
     */
    public final java.lang.Runnable refreshTask = this::scheduleRefresh;

    public BannerAd2(Context context, String placementId, TanAdView container, TanAdFormat adFormat) {
        super(context, placementId, adFormat);
        this.impressed = false;
        this.loaded = false;
        this.loadedAt = 0L;
        this.container = container;
        // The next statement clamps a negative configured interval to 0, so 30 gives 30000 ms and
        // -5 gives 0.
        this.listener3 = new ListenerProxy();
        // refreshInterval 是秒单位，转换为毫秒
        this.refreshIntervalMs = Math.max(layerConfig.refreshInterval, 0) * 1000;
    }

    @Override
    public final int getAdnType() {
        return 1180204;
    }

    @Override
    public final IBaseAdnAd createAdapter(NetworkConfig config) {
        // Returns null when the class can't be loaded, has no (Context, String, String, String)
        // constructor, or throws while it is built. The failure goes to reportException, and the
        // load config is reported only on success.
        BaseAdViewAd bannerAdAdapter = null;
        try {
            String className = config.className;
            Constructor<?> constructor = ClassLoaderUtil.loadClass(context, className, BaseAdViewAd.class).getDeclaredConstructor(Context.class, String.class, String.class, String.class);
            constructor.setAccessible(true);
            bannerAdAdapter = (BaseAdViewAd) constructor.newInstance(context, config.appId, config.placementId, config.ext);
            BaseMediationLoader.reportLoadConfig(config);
        } catch (Throwable t) {
            reportException(config, t);
        }
        return bannerAdAdapter;
    }

    @Override
    public final String getAdScene() {
        return "BANNER";
    }

    @Override
    public final void loadAdapter(IBaseAdnAd adapterT, int positionId) {
        loadAd((BaseAdViewAd)adapterT);
    }

    @Override
    public final void loadAdapterWithPayload(IBaseAdnAd adapterT, int positionId, String payload) {
        BaseAdViewAd bannerAd = (BaseAdViewAd) adapterT;
        bannerAd.setPayload(payload);
        loadAd(bannerAd);
    }

    public final void loadAd(BaseAdViewAd bannerAdAdapter) {
        long t = System.currentTimeMillis();
        // Installed before loadAd, so no event raised during the load is missed. Each event
        // carries the adapter it came from into onAdEvent.
        bannerAdAdapter.setAdListener(event -> onAdEvent(bannerAdAdapter, event));
        bannerAdAdapter.setDevCustomInfo(devCustomInfo);
        bannerAdAdapter.loadAd();
    }

    public final void onAdEvent(BaseAdViewAd bannerAdAdapter, AdEvent event) {
        // Every event is logged and dispatched first, whatever its type. Only the types below get
        // extra handling.
        BaseMediationLoader.logEvent(event, bannerAdAdapter, mediationId);
        dispatchEvent(event, bannerAdAdapter);
        switch (event.getType()) {
            case 100:
                onAdnLoadSuccess(event, bannerAdAdapter);
                break;
            // Only notifyAdResult clears impressed again, so the flag tracks the ad shown now.
            // Once it is set, release skips the stay report.
            case 103:
                // 记录曝光事件
                impressed = true;
                reportImpression(bannerAdAdapter);
                listener3.onAdDisplayed(currentAd);
                break;
            case 105:
                reportClick((AbstractBaseAd) bannerAdAdapter);
                listener3.onAdClicked(currentAd);
                break;
            case 107:
                onAdnLoadFailed(event, bannerAdAdapter);
                break;
            case 110:
                Integer errorCode = event.getParam(1,Integer.class);
                String errorMsg = event.getParam(2,String.class);
                AdError error;
                
                // If we have a specific AdErrors code (7000 or 7001), use it directly with its message
                if (errorCode != null && (errorCode == 7000 || errorCode == 7001)) {
                    // A 7000 or 7001 code keeps the event's own message if it is non-empty.
                    // Otherwise AdErrors.of builds the error, e.g. code 7001 with an empty message
                    // gives AdErrors.of(7001, null).
                    error = errorMsg != null && !errorMsg.isEmpty() 
                        ? new AdError(errorCode, errorMsg)
                        : AdErrors.of(errorCode, null);
                } else {
                    // No error code and no message
                    if (errorCode == null && (errorMsg == null || errorMsg.isEmpty())) {
                        error = AdErrors.of(7000, null);
                    } else {
                        // Merge adn error code and message into message string
                        String adnCodeStr = errorCode == null ? "" : String.valueOf(errorCode);
                        // Any other code is folded into a code-7000 message: 3 with "timeout"
                        // gives "3:timeout", 3 alone gives "3", and no code with "timeout" gives
                        // "timeout".
                        String mergedMsg;
                        if (errorMsg == null || errorMsg.isEmpty()) {
                            mergedMsg = adnCodeStr;
                        } else {
                            if (adnCodeStr.isEmpty()) {
                                mergedMsg = errorMsg;
                            } else {
                                mergedMsg = adnCodeStr + ":" + errorMsg;
                            }
                        }
                        error = AdErrors.of(7000, mergedMsg);
                    }
                }
                
                // With no recorded ad, a TanAd.NoAd for this format and mediation id is passed, so
                // reportShowFailed never receives null.
                TanAd adWrapper = currentAd == null ? new TanAd.NoAd(adFormat, mediationId) : currentAd;
                reportShowFailed(adWrapper, error);
                
                break;
        }
    }

    @Override
    public final void onShowFailed(TanAd ad, AdError error) {
        listener3.onAdShowFailed(ad, error);
    }

    @Override
    public final int getViewWidth() {
        // Returns the declared width converted to dp and rounded: 1080 px at density 3.0 gives
        // 360. MATCH_PARENT and WRAP_CONTENT are negative, so they give 0, as missing layout
        // params do.
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        if (null != lp && lp.width > 0) {
            return Math.round(lp.width / appContext.getResources().getDisplayMetrics().density);
        }
        return 0;
    }

    @Override
    public final void notifyAdResult(IBaseAdnAd adapter, TanAd ad, AdError error) {
        BaseAdViewAd bannerAd = (BaseAdViewAd) adapter;
        // Updated even on failure, so later display, click and show-failure callbacks refer to the
        // latest result.
        currentAd = ad;
        // Checks run in this order: a reported error, then a null adapter, then a null view. Each
        // one reports a load failure and leaves the container and the previous adapter untouched.
        if (error != null) {
            listener3.onAdLoadFailed(ad, error);
            return;
        }
        if (null == bannerAd) {
            listener3.onAdLoadFailed(ad, AdErrors.AD_EMPTY);
            return;
        }
        View adView = bannerAd.getAdView();
        if (null == adView) {
            Logger2.logError("b", ad + " AdView is null", null, 1);
            listener3.onAdLoadFailed(ad, AdErrors.AD_EMPTY);
            return;
        }

        if (null != currentAdView) {
            currentAdView.destroy();
            currentAdView = null;
        }

        listener3.onAdLoaded(ad);
        
        container.removeAllViews();
        container.addView(adView);
        currentAdView = bannerAd;

        // 记录最终使用的广告配置
        this.loadInfo = winnerConfig;
        // 记录广告已加载成功
        this.loaded = true;
        // Marks the new ad as not yet displayed, so release reports its stay time unless a display
        // event arrives first.
        this.impressed = false;
        // 记录加载时间，用于计算停留时长
        this.loadedAt = System.currentTimeMillis();
    }

    public final void scheduleRefresh() {
        // Loads at once, then posts the next run after refreshIntervalMs minus elapsedTime: 30000
        // ms with 12000 ms elapsed gives 18000 ms. Clearing elapsedTime makes later cycles use the
        // full interval.
        loadAd();
        HandlerUtil.mainHandler().postDelayed(refreshTask, refreshIntervalMs - elapsedTime);
        elapsedTime = 0L;
        resumedAt = System.currentTimeMillis();
    }

    public final void cancelRefresh() {
        if(resumedAt > 0){
            // This replaces the earlier value instead of adding to it, and is skipped while no
            // refresh has run.
            elapsedTime = System.currentTimeMillis() - resumedAt;
        }
        if (refreshTask != null) {
            HandlerUtil.mainHandler().removeCallbacks(refreshTask);
        }
    }

    /**
     * 手动释放资源
     * 该方法会：
     * 1. 如果广告已加载但未展示，上报停留时长
     * 2. 停止自动刷新
     * 3. 销毁广告实例
     */
    public final void release() {
        // 如果广告已加载但未展示，上报停留时长
        if (loaded && !impressed && loadInfo != null) {
            // With loadedAt at 1000 ms and the current time at 6000 ms, the reported stay is 5000
            // ms. Clearing the flags afterwards stops a second release from reporting it again.
            long stayTime = loadedAt > 0 ? System.currentTimeMillis() - loadedAt : 0;
            AdReporter.reportStayDuration(loadInfo, stayTime);
            loaded = false;
            impressed = false;
            loadedAt = 0L;
        }
        
        // 停止自动刷新
        cancelRefresh();
        
        // 销毁广告实例
        if (this.currentAdView != null) {
            // Copied to a local because the field is cleared right after, before the posted
            // destroy may run.
            BaseAdViewAd adView = this.currentAdView;
            HandlerUtil.runOnUiThread(() -> adView.destroy());
            currentAdView = null;
        }
    }

}
