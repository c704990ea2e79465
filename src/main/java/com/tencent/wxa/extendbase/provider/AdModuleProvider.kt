/*
 * Declares the contract an ad module provides: queries for channel name, channel version and app
 * id, ad manager setup for an app id, app key and channel with an optional listener, and per-appId
 * cleanup.
 */
package com.tencent.wxa.extendbase.provider

import com.tencent.minigame.wrapper.extendcommon.AdChannelType
import com.tencent.wxa.extendbase.ad.AdInitListener

/**
 * 广告模块的Provider
 */
interface AdModuleProvider : BaseModuleProvider {
    fun getAdChannelName(): String?
    fun getAdChannelVersion(): String?
    fun getAdAppId(): String?
    fun initAdManager(appId: String, appKey: String?, adChannel: AdChannelType, initListener: AdInitListener?=null)

    /**
     * 清理指定 appId 的广告相关状态
     */
    fun clear(appId: String)
}
