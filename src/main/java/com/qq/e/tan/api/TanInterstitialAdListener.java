/*
 * Adds a required close callback and a show-failure callback with an empty default.
 */
package com.qq.e.tan.api;

import com.qq.e.tan.util.AdError;

public interface TanInterstitialAdListener extends TanAdListener{

    /**
     * 广告关闭
     */
    void onAdClosed(TanAd tanAd);


    /**
     * 广告显示失败
     */
    default void onAdShowFailed(TanAd tanAd, AdError tanAdError) {}

}
