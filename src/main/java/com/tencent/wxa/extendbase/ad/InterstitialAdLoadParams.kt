/*
 * Interstitial load inputs: only the position id is required; force refresh defaults to false, all
 * strings to null.
 */
package com.tencent.wxa.extendbase.ad

data class InterstitialAdLoadParams(
    // 广告位id
    val adPositionId: String,
    // 是否强制刷新
    val isForceRefresh: Boolean = false,
    // 自定义数据
    val customData: String? = null,
    // 上报数据
    val reportData: String? = null,
    // 扩展参数
    val extendParams: String? = null
)
