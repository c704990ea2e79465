package com.tencent.wxa.extendbase.ad

/**
 * banner广告加载状态
 */
enum class BannerAdLoadStatus {

    // 初始状态
    INIT,
    // 加载中
    LOADING,
    // 加载成功
    LOADED,
    // 加载失败
    FAILED
}
