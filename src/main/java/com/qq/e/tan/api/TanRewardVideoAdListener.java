/*
 * Adds required reward and close callbacks, plus reward-failure and show-failure callbacks with
 * empty defaults; a reward comes with a string-keyed map and a reward failure with a code and
 * message.
 */
package com.qq.e.tan.api;

import com.qq.e.tan.util.AdError;

import java.util.Map;

public interface TanRewardVideoAdListener extends TanAdListener{

    /**
     * 发放激励
     */
    void onReward(TanAd tanAd, Map<String, Object> map);

    /**
     * 发放激励失败
     */
    default void onRewardFailed(TanAd tanAd, int errorCode, String errorMessage) {}

    /**
     * 广告关闭
     */
    void onAdClosed(TanAd tanAd);

    /**
     * 广告显示失败
     */
    default void onAdShowFailed(TanAd tanAd, AdError tanAdError) {}
}
