/*
 * A RelativeLayout that hosts a banner ad and hands loading and display to a BannerAd2 core, which
 * it builds with itself as the container. The code constructors take the unit id and format as
 * arguments. The XML constructors read them from custom attributes, either as literals or as
 * string resources. Auto-refresh timing lives on the core: loadAd schedules the core's refresh
 * task, and window visibility changes pause it or resume it for the time left in the interval.
 */
package com.qq.e.tan.api.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.qq.e.tan.adview.BannerAd2;
import com.qq.e.tan.api.TanAdFormat;
import com.qq.e.tan.api.TanAdViewAdListener;
import com.qq.e.tan.common.HandlerUtil;

/**
 * Tan横幅广告
 */
@SuppressWarnings("unused")
public class TanAdView extends RelativeLayout {
    public final BannerAd2 adCore;
    /**
     * Last window visibility seen by onWindowVisibilityChanged; it starts false, so the first
     * VISIBLE notification counts as a change.
     */
    public boolean visible;

    /**
     * 构造方法
     *
     * @param context  上下文（Context）
     * @param adUnitId 广告位Id
     **/
    public TanAdView(Context context, String adUnitId) {
        // Falls back to the BANNER format.
        this(context, adUnitId, TanAdFormat.BANNER);
    }

    /**
     * 构造方法
     *
     * @param context  上下文（Context）
     * @param adUnitId 广告位Id
     * @param adFormat 广告样式
     **/
    public TanAdView(Context context, String adUnitId, TanAdFormat adFormat) {
        super(context);
        // 默认设置Gravity为顶部水平居中
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The core receives this view, so it is created only after super() and gravity have been
        // set up.
        adCore = new BannerAd2(context, adUnitId, this, adFormat);
    }

    /**
     * 构造方法
     *
     * @param context 上下文（Context）
     * @param attrs   属性集
     **/
    public TanAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造方法
     *
     * @param context  上下文（Context）
     * @param attrs    属性集
     * @param defStyle 属性
     **/
    public TanAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 获取广告位Id
        final String adUnitId = getValueFromAttrs(context, attrs,
                "adUnitId");
        // A missing or empty adUnitId attribute makes inflation fail here.
        if (TextUtils.isEmpty(adUnitId)) {// 检测广告位Id有效性
            throw new IllegalArgumentException("Empty ad unit ID specified");
        }
        final String adFormatString = getValueFromAttrs(context, attrs, "adFormat");
        // An unset or empty adFormat falls back to BANNER; otherwise formatFromString parses the
        // text.
        final TanAdFormat adFormat = !TextUtils.isEmpty(adFormatString)
                ? TanAdFormat.formatFromString(adFormatString)
                : TanAdFormat.BANNER;
        // Reads android:gravity from the layout XML, with the same top, horizontally centred
        // default as the code constructor.
        setGravity(attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "gravity",
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        adCore = new BannerAd2(context, adUnitId, this, adFormat);
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
        final boolean isVisible = (VISIBLE == visibility);
        // Repeated notifications with an unchanged visibility do nothing.
        if (visible != isVisible) {
            final BannerAd2 core = adCore;
            core.windowVisible = isVisible;
            // Before loadAd is called, only windowVisible is recorded; loadAd does the first
            // scheduling.
            if (core.loadCalled) {
                final int interval = core.refreshIntervalMs;
                if (interval > 0) {
                    if (isVisible) {
                        // 恢复自动刷新
                        final Runnable refreshRunnable = core.refreshTask;
                        // Waits only for the rest of the interval: with an interval of 30000 ms
                        // and 12000 ms already elapsed, the task is posted after 18000 ms;
                        // elapsedTime is then reset and resumedAt stamped for the new run.
                        final long delay = interval - core.elapsedTime;
                        HandlerUtil.getHandler().postDelayed(refreshRunnable, delay);
                        core.elapsedTime = 0L;
                        core.resumedAt = System.currentTimeMillis();
                    } else {
                        core.cancelRefresh();
                    }
                }
            }
        }
        // Stored after handling, so the next call compares against this state.
        visible = isVisible;
    }

    /**
     * 请求广告
     */
    public void loadAd() {
        final BannerAd2 core = adCore;
        // Set before loading, so later visibility changes manage refresh from now on.
        core.loadCalled = true;
        core.loadAd();
        // Schedules only when the window is visible and refresh is enabled; cancelling first stops
        // repeated loadAd calls from posting refreshTask twice.
        if (core.windowVisible && core.refreshIntervalMs > 0) {
            core.cancelRefresh();
            final Runnable refreshRunnable = core.refreshTask;
            final long delay = core.refreshIntervalMs - core.elapsedTime;
            HandlerUtil.getHandler().postDelayed(refreshRunnable, delay);
            core.elapsedTime = 0L;
            core.resumedAt = System.currentTimeMillis();
        }
    }

    /**
     * 销毁广告
     */
    public void destroy() {
        adCore.release();
    }

    /**
     * 设置自定义信息
     *
     * @param customInfo 自定义信息
     */
    public void setDevCustomInfo(String customInfo) {
        adCore.setDevCustomInfo(customInfo);
    }

    /**
     * 设置广告回调
     *
     * @param listener 回调
     */
    public void setListener(TanAdViewAdListener listener) {
        // Replaces any earlier listener on the core's forwarding listener.
        adCore.listener3.delegate = listener;
    }

    /**
     * 根据属性集获取属性值
     *
     * @param context 上下文（Context）
     * @param attrs   属性集
     * @param key     属性Key
     */
    private static String getValueFromAttrs(Context context,
                                            AttributeSet attrs, String key) {
        // Null context or attrs yields null, which the XML constructor rejects as an empty unit
        // id.
        if (null == context || null == attrs) {
            return null;
        }
        // A resource reference gives a non-zero id that is resolved with getString; 0 means the
        // attribute is read as raw text, which is null if it is absent.
        int adUnitIdInt = attrs.getAttributeResourceValue("http://schemas.tan.com/android/1.0",
                key, 0);
        String s;
        if (adUnitIdInt == 0) {
            s = attrs.getAttributeValue("http://schemas.tan.com/android/1.0", key);
        } else {
            s = context.getResources().getString(adUnitIdInt);
        }
        return s;
    }
}
