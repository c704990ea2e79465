/*
 * A public interstitial wrapper over InterstitialAdController: load, show, validity, custom info
 * and the listener all forward to the controller, which holds the winning ad and the listener
 * delegate.
 */
package com.qq.e.tan.api.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.qq.e.tan.api.TanInterstitialAdListener;
import com.qq.e.tan.interfaces.BaseInterstitialAd;
import com.qq.e.tan.interstitial.InterstitialAdController;
import com.qq.e.tan.common.Logger2;

/**
 * Tan插屏广告
 */
@SuppressWarnings("unused")
public class TanInterstitialAd {
    public final InterstitialAdController adCore;

    /**
     * 构造方法
     *
     * @param context  上下文（Context）
     * @param adUnitId 广告位id
     */
    public TanInterstitialAd(Context context, String adUnitId) {
        adCore = new InterstitialAdController(context,
                adUnitId);
    }

    /**
     * 请求广告
     */
    public void loadAd() {
        // While timeoutArmed is set, no new request starts; scheduleLoadTimeout is called instead
        // and the method returns without loading.
        if (adCore.timeoutArmed) {// 若广告目前正在展示，无法请求广告
            Logger2.log(Log.DEBUG, "TanInterstitialAd", "Ad is currently being shown, " +
                    "cannot load");
            adCore.scheduleLoadTimeout();
            return;
        }
        adCore.loadAd();
    }

    /**
     * 展示广告
     */
    public void showAd(Activity activity) {
        adCore.showAdAsync(activity);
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
     * 检测广告是否有效
     */
    public boolean isValid() {
        final BaseInterstitialAd ad = adCore.winnerAd;
        // False until the controller holds a winner ad, then whatever that ad reports.
        return (null != ad) && ad.isValid();
    }

    /**
     * 设置广告回调
     *
     * @param listener 回调
     */
    public void setListener(TanInterstitialAdListener listener) {
        // Replaces any earlier delegate.
        adCore.adListener.delegate = listener;
    }
}
