/*
 * Adds a show-failure callback whose empty default makes it optional.
 */
package com.qq.e.tan.api;

import com.qq.e.tan.util.AdError;

public interface TanAdViewAdListener extends TanAdListener{

    /**
     * 广告显示失败
     */
    default void onAdShowFailed(TanAd tanAd, AdError tanAdError) {}
}
