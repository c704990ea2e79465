/*
 * Contract for one ad channel: init takes a context, app id, optional key and optional listener;
 * reward and interstitial ads are preloaded from their load parameter objects, checked for
 * readiness by an optional position id that defaults to null, and shown on an Activity with
 * optional JSON data. Banners are built from BannerAdLoadParams and may come back null. getAdInfo
 * may throw JSONException, and the channel name and version may be null.
 */
package com.tencent.wxa.extendbase.ad

import android.app.Activity
import android.content.Context
import org.json.JSONException
import org.json.JSONObject

interface IAdChannel {

    /**
     * 初始化
     */
    fun init(context: Context, appId: String, appKey: String?, listener: AdInitListener?)

    /**
     * 预加载激励视频广告
     */
    fun preloadRewardAd(appId: String, params: RewardAdLoadParams)

    /**
     * 预加载插屏广告
     */
    fun preloadInterstitialAd(appId: String, params: InterstitialAdLoadParams)

    /**
     * 激励视频广告是否就绪
     */
    fun isRewardAdValid(positionId: String? = null): Boolean

    /**
     * 申请播放激励视频广告
     */
    fun showRewardAd(activity: Activity, appId: String, data: JSONObject?)

    /**
     * 插屏广告是否就绪
     */
    fun isInterstitialAdValid(positionId: String? = null): Boolean

    /**
     * 申请播放插屏广告
     */
    fun showInterstitialAd(activity: Activity, appId: String, data: JSONObject?)

    /**
     * 创建Banner广告
     */
    fun createBannerAd(params: BannerAdLoadParams): IAdBanner?

    /**
     * 获取广告信息
     */
    @Throws(JSONException::class)
    fun getAdInfo(adType: AdType): JSONObject?

    /**
     * 获取广告渠道名
     */
    fun getChannelName(): String?

    /**
     * 获取广告渠道版本
     */
    fun getVersion(): String?

    /**
     * 跳转至调试界面
     */
    fun jumpToDebugActivity()

}
