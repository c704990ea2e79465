/*
 * Ad kinds the ad code distinguishes: reward and interstitial.
 */
package com.tencent.wxa.extendbase.ad

enum class AdType {
    /**
     * 激励广告类型
     */
    REWARD,

    /**
     * 插屏广告类型
     */
    INTERSTITIAL
}
