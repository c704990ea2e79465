/*
 * Routes rewarded, interstitial and banner ad requests from mini-game apps to the ad channel held
 * by AdChannelsManager. It initializes that channel lazily on first use, with the credentials
 * stored by initAdManager. Preload and show calls turn the incoming JSON into load params, hand
 * the channel work to the main thread, and answer the listener at once with needWaitForEvent=true.
 * Real outcomes, such as failures built by postShowFailedEvent, reach the game later as JS events.
 * Banners are kept in one BannerAdPool per appId and are reused when the same bannerId and
 * position come back.
 */
package com.tencent.wxa.extendad

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast

import com.tencent.minigame.wrapper.extendcommon.AdChannelType
import com.tencent.wxa.extendad.banner.BannerAdContainer
import com.tencent.wxa.extendad.banner.BannerAdPool
import com.tencent.wxa.extendbase.MainHandler
import com.tencent.wxa.extendbase.WxaExtendBaseContxt
import com.tencent.wxa.extendbase.ad.AdInitListener
import com.tencent.wxa.extendbase.ad.AdTransparentActivity
import com.tencent.wxa.extendbase.ad.AdType
import com.tencent.wxa.extendbase.ad.BannerAdLoadParams
import com.tencent.wxa.extendbase.ad.GameAdPreloadListener
import com.tencent.wxa.extendbase.ad.GameAdShowListener
import com.tencent.wxa.extendbase.ad.WxaAdErrorCode

import org.json.JSONObject

object GameAdManager {
    private const val TAG = "GameAdManager"
    /**
     * Set only by initAdManager; lazy channel initialization reads it, so initAdManager should run
     * before any preload, show or debug call.
     */
    var adAppId: String = ""
        private set
    private var adAppKey: String? = null
    /**
     * Passed to every lazy AdChannelsManager.initialize call; AUTO unless initAdManager chose
     * another channel.
     */
    private var adChannelType: AdChannelType = AdChannelType.AUTO

    // 广告池管理，每个业务方维护自己的广告池
    private val bannerAdPoolMap = HashMap<String, BannerAdPool>()

    /**
     * getOrPut creates an empty pool on the first lookup for an appId, so destroyBannerAd for an
     * app that never showed a banner still leaves an empty pool in the map.
     */
    fun getBannerAdPool(appId: String): BannerAdPool {
        return bannerAdPoolMap.getOrPut(appId) {
            BannerAdPool()
        }
    }

    /**
     * 初始化广告管理器
     * @param adAppId 传入的广告平台的appId
     * @param adAppKey 传入的广告平台的appKey; 本参数可为空
     * @param adChannelType 选择初始化哪个广告平台, AUTO为自动选择
     * @param initListener 初始化回调监听器
     */
    fun initAdManager(
        adAppId:String,
        adAppKey: String?,
        adChannelType: AdChannelType = AdChannelType.AUTO,
        initListener: AdInitListener? = null
    ) {
        this.adAppId = adAppId
        this.adAppKey = adAppKey
        this.adChannelType = adChannelType
        Log.i(TAG, "initParams: $adAppId, adAppKeySet=${adAppKey != null}, adChannel=$adChannelType")

        // The listener is stored on AdChannelsManager instead of being passed to preloadChannel,
        // so a second initAdManager call replaces the earlier listener.
        AdChannelsManager.initListener = initListener
        AdChannelsManager.preloadChannel(adChannelType)
    }

    fun preloadRewardAd(appId: String, data: JSONObject, preloadAdListener: GameAdPreloadListener?) {
        // The converter returns null for unusable data; that case is reported synchronously as
        // INVALID_PARAMS and nothing is posted.
        val params = AdParamsConverter.toRewardAdLoadParams(data)

        if (params == null) {
            preloadAdListener?.onError("data is invalid", WxaAdErrorCode.INVALID_PARAMS.code)
            return
        }

        Log.i(TAG, "innerLoadRewardAd: data is $data")
        // The initialization check and the channel call both run on the main thread. If
        // initialization fails, the failure goes to the game as an onGameRewardAdLoadFailed JS
        // event, because the listener has already been answered below.
        MainHandler.postInMainThread {
            // 懒初始化SDK
            if (!checkAdChannelInitialized()) {
                AdChannelsManager.initialize(WxaExtendBaseContxt.getApplication(), adAppId, adAppKey, adChannelType, object : AdInitListener {
                    override fun onInitSuccess() {
                        AdChannelsManager.getChannel()?.preloadRewardAd(appId, params)
                    }

                    override fun onInitFailed(errorMsg: String, errorCode: Int) {
                        postShowFailedEvent(params.adPositionId, WxaAdErrorCode.INIT_FAILED.code, errorMsg, "onGameRewardAdLoadFailed", appId)
                    }
                })
            } else {
                AdChannelsManager.getChannel()?.preloadRewardAd(appId, params)
            }
        }

        // 回调成功通知
        if (preloadAdListener != null) {
            // Reached right after posting, before the load has started; needWaitForEvent tells the
            // caller to wait for a JS event for the real result.
            val result = JSONObject()
            result.put("needWaitForEvent", true)
            preloadAdListener.onAdLoaded(result)
        }
    }

    /**
     * Returns false when the channel is not initialized or getChannel gives null; the == true
     * comparison turns a null result into false.
     */
    fun rewardIsValid(positionId: String? = null): Boolean {
        if (!checkAdChannelInitialized()) {
            return false
        }

        return AdChannelsManager.getChannel()?.isRewardAdValid(positionId) == true
    }

    fun showRewardAd(appId: String, data: JSONObject?, gameAdShowListener: GameAdShowListener?) {
        // Called without a position id, and there is no lazy initialization here: an uninitialized
        // channel and a missing ready ad both end as NOT_INITIALIZED.
        if (!rewardIsValid()) {
            gameAdShowListener?.onError("reward ad not initialized", WxaAdErrorCode.NOT_INITIALIZED.code)
            return
        }

        // 通过透明 Activity 展示广告
        AdTransparentActivity.launch(getAdLaunchContext()) { activity ->
            AdChannelsManager.getChannel()?.showRewardAd(activity, appId, data)
        }

        // 回调成功通知
        if (gameAdShowListener != null) {
            // This runs after the transparent activity launch has only been requested, so onAdShow
            // does not mean the ad is on screen yet.
            val result = JSONObject()
            result.put("needWaitForEvent", true)
            gameAdShowListener.onAdShow(result)
        }
    }

    fun preloadInterstitialAd(appId: String, data: JSONObject, preloadAdListener: GameAdPreloadListener?) {
        // Works like preloadRewardAd, but on init failure it sends the event
        // onGameInterAdLoadFailed.
        val params = AdParamsConverter.toInterstitialAdLoadParams(data)

        if (params == null) {
            Log.e(TAG, "preloadInterstitialAd: data is null")
            preloadAdListener?.onError("data is invalid.", WxaAdErrorCode.INVALID_PARAMS.code)
            return
        }

        Log.i(TAG, "innerLoadInterstitialAd: data is $data")
        MainHandler.postInMainThread {
            // 懒初始化SDK
            if (!checkAdChannelInitialized()) {
                AdChannelsManager.initialize(WxaExtendBaseContxt.getApplication(), adAppId, adAppKey, adChannelType, object : AdInitListener {
                    override fun onInitSuccess() {
                        AdChannelsManager.getChannel()?.preloadInterstitialAd(appId, params)
                    }

                    override fun onInitFailed(errorMsg: String, errorCode: Int) {
                        postShowFailedEvent(params.adPositionId, WxaAdErrorCode.INIT_FAILED.code, errorMsg, "onGameInterAdLoadFailed", appId)
                    }
                })
            } else {
                AdChannelsManager.getChannel()?.preloadInterstitialAd(appId, params)
            }
        }

        // 回调成功通知
        if (preloadAdListener != null) {
            val result = JSONObject()
            result.put("needWaitForEvent", true)
            preloadAdListener.onAdLoaded(result)
        }
    }

    fun interstitialIsValid(positionId: String? = null): Boolean {
        if (!checkAdChannelInitialized()) {
            return false
        }

        return AdChannelsManager.getChannel()?.isInterstitialAdValid(positionId) == true
    }

    fun showInterstitialAd(appid: String, data: JSONObject?, gameAdShowListener: GameAdShowListener?) {
        // Same gate as showRewardAd: checked without a position id and no lazy initialization.
        if (!interstitialIsValid()) {
            gameAdShowListener?.onError("ad channel not initialized", WxaAdErrorCode.NOT_INITIALIZED.code)
            return
        }

        // 通过透明 Activity 展示广告
        AdTransparentActivity.launch(getAdLaunchContext()) { activity ->
            AdChannelsManager.getChannel()?.showInterstitialAd(activity, appid, data)
        }

        // 回调成功通知
        if (gameAdShowListener != null) {
            val result = JSONObject()
            result.put("needWaitForEvent", true)
            gameAdShowListener.onAdShow(result)
        }
    }

    fun showBannerAd(appId: String, data: JSONObject?, resultListener: GameAdShowListener?) {
        // Returns null for invalid or null data, which ends the call with INVALID_PARAMS.
        val params = AdParamsConverter.toBannerAdLoadParams(data)

        if (params == null) {
            resultListener?.onError("data is invalid.", WxaAdErrorCode.INVALID_PARAMS.code)
            return
        }

        // The caller's appId overwrites gameAppId in the params before display.
        params.gameAppId = appId

        // 确保广告渠道初始化
        if (!checkAdChannelInitialized()) {
            // Unlike the preloads, the check and initialize call run on the caller's thread;
            // innerShowBannerAd then moves the display work onto MainHandler.
            AdChannelsManager.initialize(WxaExtendBaseContxt.getApplication(), adAppId, adAppKey, adChannelType, object : AdInitListener {
                override fun onInitSuccess() {
                    innerShowBannerAd(params, appId)
                }

                override fun onInitFailed(errorMsg: String, errorCode: Int) {
                    postShowFailedEvent(params.adPositionId, WxaAdErrorCode.INIT_FAILED.code, errorMsg, "onBannerAdShowFailed", appId)
                }
            })
        } else {
            innerShowBannerAd(params, appId)
        }

        // Answered as soon as initialization or display has been scheduled, even while
        // initialization is still pending.
        if (resultListener != null) {
            val result = JSONObject()
            result.put("needWaitForEvent", true)
            resultListener.onAdShow(result)
        }
    }

    // 方法：在主线程中显示 Banner 广告
    private fun showBannerAdInMainThread(appId: String, params: BannerAdLoadParams) {
        // 确保在Activity上下文中创建广告
        val currentActivity = WxaExtendBaseContxt.curActivity?.get()
        // Without a live activity, a failure event with an empty adPositionId is sent and no
        // container is created.
        if (currentActivity == null) {
            // 无法获取当前Activity,发送失败事件
            Log.e(TAG, "Cannot get current activity for banner ad display")
            postShowFailedEvent("", WxaAdErrorCode.ACTIVITY_NOT_FOUND.code, "Cannot get current activity for banner ad display", "onBannerAdShowFailed", appId)
            return
        }

        val pool = getBannerAdPool(appId)
        var container = pool.getBannerAd(params.bannerId)
        if (container != null) {
            // Example: bannerId "b1" is pooled with position P1 and a request comes for "b1" with
            // P2. The old container is destroyed and a new one is built below. A request with P1
            // instead just moves and resizes the existing banner without loading again.
            if (params.adPositionId != container.loadParams.adPositionId) {
                // 如果请求的广告位ID与现有广告不匹配，销毁现有广告
                pool.destroyBannerAd(container.loadParams.bannerId)
                container = null
            } else {
                // 如果已存在，直接显示
                container.showBannerWithPosition(params.posX, params.posY, params.width, params.height)
                return
            }
        }

        // 创建新的广告容器
        container = BannerAdContainer(AdChannelsManager.getChannel()?.createBannerAd(params), params, appId)
        // Recorded by bannerId before loading finishes, so a repeat request during the load finds
        // this container instead of creating another.
        pool.recordBannerAd(container.loadParams.bannerId)

        // handleLoadResult runs from the load callback and decides what happens once the load
        // outcome is known.
        container.adBanner?.loadAd {
            container.handleLoadResult()
        }
    }

    /**
     * 销毁指定的 Banner 广告
     * @param appId 业务方 appId
     * @param bannerId 广告 ID
     */
    fun destroyBannerAd(appId: String, bannerId: String) {
        // Goes through MainHandler.post, the same route innerShowBannerAd uses for display, so
        // pool access for banners happens from that handler.
        MainHandler.post {
            val pool = getBannerAdPool(appId)
            pool.destroyBannerAd(bannerId)
        }
    }

    /**
     * 销毁指定业务方的所有 Banner 广告
     * @param appId 业务方 appId
     */
    fun destroyAllBannerAds(appId: String) {
        MainHandler.post {
            val pool = getBannerAdPool(appId)
            pool.destroyAllBannerAds()
            // The pool is removed after its banners are destroyed, so the next banner for this app
            // starts with a fresh pool from getBannerAdPool.
            bannerAdPoolMap.remove(appId)
        }
    }

    /**
     * 销毁所有业务方的所有 Banner 广告
     */
    fun destroyAllBannerAdsForAllApps() {
        MainHandler.post {
            for (pool in bannerAdPoolMap.values) {
                pool.destroyAllBannerAds()
            }
            // Every pool is emptied first and then the map is cleared; later requests create new
            // pools on demand.
            bannerAdPoolMap.clear()
        }
    }

    /**
     * 获取指定类型广告的相关信息
     */
    fun getAdInfo(adType: AdType): JSONObject? {
        // Returns null without initializing when the channel is not ready; otherwise the channel's
        // answer for that ad type, which may itself be null.
        if (!checkAdChannelInitialized()) {
            return null
        }

        return AdChannelsManager.getChannel()?.getAdInfo(adType)
    }

    fun showDebugActivity() {
        if (!checkAdChannelInitialized()) {
            // Initializes lazily like the preloads. On success it opens the channel's debug
            // screen; on failure it logs and shows a short toast from the main thread.
            AdChannelsManager.initialize(WxaExtendBaseContxt.getApplication(), adAppId, adAppKey, adChannelType, object : AdInitListener {
                override fun onInitSuccess() {
                    AdChannelsManager.getChannel()?.jumpToDebugActivity()
                }

                override fun onInitFailed(errorMsg: String, errorCode: Int) {
                    Log.e(TAG, "showDebugActivity: init failed")
                    MainHandler.postInMainThread {
                        Toast.makeText(WxaExtendBaseContxt.getApplication(), "showDebugActivity: init failed", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        } else {
            AdChannelsManager.getChannel()?.jumpToDebugActivity()
        }
    }

    // 接入方法: SDK初始化
    private fun checkAdChannelInitialized(): Boolean {
        // Every lazy-initialization and validity check in this object goes through this single
        // flag.
        return AdChannelsManager.isInitialized
    }

    private fun getAdLaunchContext(): Context {
        val currentContext = WxaExtendBaseContxt.curActivity?.get()

        // Uses the current activity only if it is neither finishing nor destroyed; otherwise it
        // falls back to the application context for AdTransparentActivity.launch.
        if (currentContext != null && isActivityAvailable(currentContext)) {
            return currentContext
        }

        Log.w(TAG, "No available foreground activity, fallback to application context for ad launch")
        return WxaExtendBaseContxt.getApplication()
    }

    private fun isActivityAvailable(activity: Activity): Boolean {
        if (activity.isFinishing) {
            return false
        }
        return !activity.isDestroyed
    }

    // ========================================
    // 接入方法: SDK广告调用
    // ========================================
    internal fun innerShowBannerAd(params: BannerAdLoadParams, appId: String) {
        // Logs the params, then posts the pooled display logic to the main handler; showBannerAd
        // calls this both right away and from its init-success callback.
        Log.i(TAG, "innerShowBannerAd: data is $params")
        MainHandler.post {
            showBannerAdInMainThread(appId, params)
        }
    }

    // ========================================
    // 接入方法: SDK事件回传（内部使用）
    // ========================================
    fun postShowFailedEvent(adPositionId: String,
                            errorCode: Int, errorMsg: String,
                            eventName: String,  appId: String) {
        val adChannel = AdChannelsManager.getChannel()
        // Uses "Unknown" as the channel name when no channel exists, for example when
        // initialization failed.
        val adChannelTypeStr = adChannel?.getChannelName() ?: "Unknown"
        val event = JSONObject()
        event.put("adPositionId", adPositionId)
        event.put("errCode", errorCode)
        event.put("errStr", errorMsg)
        event.put("adChannelType", adChannelTypeStr)
        // The event carries adPositionId, errCode, errStr and adChannelType, and is delivered to
        // the JS side of appId under the given event name.
        WxaExtendBaseContxt.sendJSEvent(appId, eventName, event)
    }
}
