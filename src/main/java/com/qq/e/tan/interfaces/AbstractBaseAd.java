/*
 * Base for ad adapters. It keeps the caller's Context weakly and, while being constructed, unwraps
 * the ContextWrapper chain to find an enclosing Activity, which it also keeps weakly. The
 * interface's bidding and reporting hooks get neutral or no-op defaults for subclasses to
 * override.
 */
package com.qq.e.tan.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;

/**
 * 广告基类，主要包含广告Context和Activity（如果有）
 */
public abstract class AbstractBaseAd implements IBaseAdnAd {

    /**
     * Weak references do not keep the context alive, so the getters may return null once it is
     * collected.
     */
    public final WeakReference<Context> contextRef;
    public final WeakReference<Activity> activityRef;

    public AbstractBaseAd(Context context) {
        this.contextRef = new WeakReference<Context>(context);
        Activity activity = null;
        if (context != null) {
            // Caps the unwrap walk at ten steps. A chain that never reaches an Activity still
            // ends, leaving the Activity null.
            int maxIteration = 10;
            // 获取Activity
            Context originContext = context;
            while (originContext instanceof ContextWrapper && maxIteration > 0) {
                maxIteration -= 1;
                // This is checked before unwrapping, so an Activity passed in directly is found on
                // the first pass.
                if (originContext instanceof Activity) {
                    activity = (Activity) originContext;
                    break;
                }
                Context baseContext = ((ContextWrapper) originContext).getBaseContext();
                // Stops if unwrapping returns the starting context again, which would otherwise
                // repeat until the cap.
                if (baseContext == context) {
                    break;
                }
                originContext = baseContext;
            }
        }
        // This is null when no Activity was found, for example for an Application context.
        this.activityRef = new WeakReference<Activity>(activity);
    }

    public Context getContext() {
        return contextRef.get();
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    @Override
    public long getC2SRevenueInMacro() {
        return 0L;
    }

    @Override
    public boolean supportVideoCompletion() {
        return false;
    }

    @Override
    public void sendWinNotification(long adnPrice) {
        // 子类具体实现
    }

    @Override
    public void sendLossNotification(long price, int reason, String winnerAdnId) {
        // 子类具体实现
    }

    @Override
    public void setBidEcpm(long ecpm) {
        // 子类具体实现
    }

    @Override
    public String getReqId() {
        return null;
    }

    @Override
    public Map<String, Object> getExtraInfo() {
        return Collections.emptyMap();
    }

    @Override
    public void setPayload(String payload) {
        // 子类具体实现
    }

    public void setDevCustomInfo(String devCustomInfo) {
        // 子类具体实现
    }
}
