/*
 * Declares what a host can do with the mini game SDK: initialise it, preload games, launch them
 * with a host-supplied auth code source, check login or clear auth, close or reload a game, clear
 * caches or estimate their size, read launch history, upload logs and query the remote switch.
 * Several operations report back through listeners or lambdas instead of return values. The
 * launchGame overload without showLaunchLoading is the only member with a body, and it forwards
 * with true.
 */
package com.tencent.minigame.wrapper.extendcommon

import android.content.Context
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchResult
import java.util.EnumSet

/**
 * 小游戏 SDK 对外接口
 */
interface IMiniGameApiInterface {
    fun getDebugApi(): IMiniGameDebugApi

    fun init(builder: MiniGameBuilder, listener: InitResultListener? = null)

    fun preload(gameAppId: List<String>, needPreloadProcessEnv: Boolean = true)

    /**
     * Takes separate app id lists for base info and code, and the optional listener's three
     * methods report the process environment, base info and code stages.
     */
    fun preload(
        baseInfoAppIds: List<String>,
        codeAppIds: List<String>,
        needPreloadProcessEnv: Boolean,
        listener: PreloadListener? = null
    )

    fun launchGame(
        gameAppId: String,
        hostExtraData: Map<String, Any?>?,
        getAuthCode: GetAuthCodeCallback,
        showLaunchLoading: Boolean,
        listener: LaunchGameListener
    )

    /**
     * 启动小游戏，展示启动 Loading 页
     */
    fun launchGame(
        gameAppId: String,
        hostExtraData: Map<String, Any?>?,
        getAuthCode: GetAuthCodeCallback,
        listener: LaunchGameListener
    ) = launchGame(gameAppId, hostExtraData, getAuthCode, true, listener)

    fun checkAndLogin(getAuthCode: GetAuthCodeCallback, listener: CheckAndLoginListener? = null)

    fun clearAuth()

    fun getSDKVersion(): String

    fun getTdiUserId(): String

    fun closeGame(gameAppId: String, allowBackgroundRunning: Boolean)

    fun reloadGame(gameAppId: String)

    /**
     * The nullable return lets an implementation report that no profile is known for the app id.
     */
    fun queryProfileForAppId(gameAppId: String): MiniGameProfileModel?

    fun clearCache(types: EnumSet<ClearMiniGameCacheType>)

    fun clearCacheByDays(days: Int)

    fun getMiniGameAppLaunchRecord(order: Boolean, reverse: Boolean): List<MiniGameLaunchRecord>

    fun extractWxaOfflineData(context: Context, callback: MiniGameOfflineDataCallback)

    fun dismissFloatingWidget()

    fun getMiniGameCoreVersion(): String

    fun requestUploadLogFiles(startTime: Int, endTime: Int, listener: ((success: Boolean) -> Unit)?)

    fun setMiniGameContainerDisplayArea(ratio: Float)

    /**
     * Delivers, through the listener rather than a return value, how much a clearCache call with
     * the same types would free.
     */
    fun calculateExpectCleanSize(types: EnumSet<ClearMiniGameCacheType>, listener: (expectCleanSize: Long) -> Unit)

    /**
     * The day-based counterpart of the estimate above, matching clearCacheByDays.
     */
    fun calculateExpectCleanSizeByDays(days: Int, listener: (expectCleanSize: Long) -> Unit)

    fun checkMiniGameSwitch(callback: (MiniGameSwitchResult) -> Unit)
}
