/*
 * Base callbacks for an ad's load, load failure, display and click, each given the TanAd; a load
 * failure also gets an AdError.
 */
package com.qq.e.tan.api;

import com.qq.e.tan.util.AdError;

public interface TanAdListener {
    /**
     * 广告加载成功，一般为可以展示的时机
     */
    void onAdLoaded(TanAd tanAd);

    /**
     * 广告加载失败
     */
    void onAdLoadFailed(TanAd tanAd,AdError tanAdError);

    /**
     * 广告显示成功
     */
    void onAdDisplayed(TanAd tanAd);

    /**
     * 广告被点击
     */
    void onAdClicked(TanAd tanAd);


}
