/*
 * Connects the host's ad module interface to this package. It lists the JS API names a game can
 * call, each with its handler class. It hands ad SDK setup and per-app banner cleanup to
 * GameAdManager, and reads the channel name and version from AdChannelsManager. It keeps no state
 * of its own: each method either returns a fixed list or forwards to one of those two singletons.
 */
package com.tencent.wxa.extendad

import com.tencent.minigame.wrapper.extendcommon.AdChannelType
import com.tencent.wxa.extendad.jsapi.JsApiDestroyBannerAd
import com.tencent.wxa.extendad.jsapi.JsApiInterAdIsValid
import com.tencent.wxa.extendad.jsapi.JsApiPreloadInterAd
import com.tencent.wxa.extendad.jsapi.JsApiPreloadRewardAd
import com.tencent.wxa.extendad.jsapi.JsApiRewardAdIsValid
import com.tencent.wxa.extendad.jsapi.JsApiShowBannerAd
import com.tencent.wxa.extendad.jsapi.JsApiShowDebugAdActivity
import com.tencent.wxa.extendad.jsapi.JsApiShowInterAd
import com.tencent.wxa.extendad.jsapi.JsApiShowRewardAd
import com.tencent.wxa.extendbase.ad.AdInitListener
import com.tencent.wxa.extendbase.provider.AdModuleProvider
import com.tencent.wxa.extendbase.provider.JsApiDescriptor

/**
 * Provider SPI 实现：广告能力注册
 *
 * 通过 SPI 注册 JSAPI 映射与广告 SDK 生命周期方法。
 */
class AdModuleProviderImpl : AdModuleProvider {

    /**
     * Nine names are registered. All are synchronous except showGameBannerAd and
     * destroyGameBannerAd.
     */
    override fun getJsApis(): List<JsApiDescriptor> = listOf(
        JsApiDescriptor("preloadGameRewardAd", JsApiPreloadRewardAd::class.java, isSync = true),
        JsApiDescriptor("showGameRewardAd", JsApiShowRewardAd::class.java, isSync = true),
        JsApiDescriptor("preloadGameInterAd", JsApiPreloadInterAd::class.java, isSync = true),
        JsApiDescriptor("showGameInterAd", JsApiShowInterAd::class.java, isSync = true),
        JsApiDescriptor("showDebugAdActivity", JsApiShowDebugAdActivity::class.java, isSync = true),
        JsApiDescriptor("gameRewardAdIsValid", JsApiRewardAdIsValid::class.java, isSync = true),
        JsApiDescriptor("gameInterAdIsValid", JsApiInterAdIsValid::class.java, isSync = true),
        JsApiDescriptor("showGameBannerAd", JsApiShowBannerAd::class.java, isSync = false),
        JsApiDescriptor("destroyGameBannerAd", JsApiDestroyBannerAd::class.java, isSync = false),
    )

    override fun initAdManager(appId: String, appKey: String?, adChannel: AdChannelType, initListener: AdInitListener?) {
        GameAdManager.initAdManager(appId, appKey, adChannel, initListener)
    }

    override fun clear(appId: String) {
        GameAdManager.destroyAllBannerAds(appId)
    }

    /**
     * Before any channel is chosen, these report the first channel found by ServiceLoader, and
     * reading them runs that scan if it has not run yet.
     */
    override fun getAdChannelName(): String? = AdChannelsManager.channelName

    override fun getAdChannelVersion(): String? = AdChannelsManager.channelVersion

    override fun getAdAppId(): String? = GameAdManager.adAppId
}
