package com.tencent.wxa.extendbase.ad

import android.view.ViewGroup

/**
 * Banner广告对象
 */
interface IAdBanner {

    /**
     * 获取广告状态
     */
    fun getAdStatus(): BannerAdLoadStatus

    /**
     * 是否已加载
     */
    fun isLoaded(): Boolean

    /**
     * 获取BannerAd的view
     */
    fun getView(): ViewGroup

    /**
     * 加载广告
     */
    fun loadAd(callback: ((result: BannerAdLoadStatus) -> Unit)?)

    /**
     * 销毁广告
     */
    fun destroy()

}
