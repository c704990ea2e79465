/*
 * Contract for a mini-game SDK bridge that covers setup, login and auth, launching, closing,
 * reloading and preloading games, cache cleanup and size estimates, log upload, offline data, the
 * feature switch and an optional debug API. Calls that estimate sizes, launch, log in, upload logs
 * or check the switch report back through listeners or lambdas. The id, version, profile,
 * launch-record and debug-API getters return their values directly.
 */
package com.tencent.wagameglobal.bridge.contracts

import android.content.Context
import com.tencent.minigame.wrapper.extendcommon.CheckAndLoginListener
import com.tencent.minigame.wrapper.extendcommon.ClearMiniGameCacheType
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback
import com.tencent.minigame.wrapper.extendcommon.InitResultListener
import com.tencent.minigame.wrapper.extendcommon.LaunchGameListener
import com.tencent.minigame.wrapper.extendcommon.MiniGameBuilder
import com.tencent.minigame.wrapper.extendcommon.MiniGameLaunchRecord
import com.tencent.minigame.wrapper.extendcommon.MiniGameOfflineDataCallback
import com.tencent.minigame.wrapper.extendcommon.MiniGameProfileModel
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchResult
import java.lang.reflect.InvocationTargetException
import java.util.EnumSet

interface IMiniGameBridge {
    fun init(builder: MiniGameBuilder, listener: InitResultListener?)

    fun setWxaContainerDisplayArea(ratio: Float)

    /**
     * The listener defaults to null, so callers may start the login check without waiting for its
     * outcome.
     */
    fun checkAndLogin(getAuthCode: GetAuthCodeCallback, listener: CheckAndLoginListener? = null)

    fun clearAuth()

    fun getTdiUserId(): String

    /**
     * The nullable return lets an implementation report that no profile exists for the given app
     * id.
     */
    fun queryProfileForAppId(gameAppId: String): MiniGameProfileModel?

    fun getSDKVersion(): String

    fun getWMPFSDKVersion(): String

    fun launchGame(
        gameAppId: String,
        hostExtraData: Map<String, Any?>?,
        getAuthCode: GetAuthCodeCallback,
        listener: LaunchGameListener
    )

    fun closeGame(gameAppId: String, allowBackgroundRunning: Boolean)

    fun getMiniGameAppLaunchRecord(order: Boolean, reverse: Boolean): List<MiniGameLaunchRecord>

    /**
     * needPreloadProcessEnv defaults to true, so callers that pass only app ids get that
     * behaviour.
     */
    fun preload(
        gameAppId: List<String>,
        needPreloadProcessEnv: Boolean = true
    )

    fun clearCacheByDays(days: Int)

    /**
     * Takes the same day count as clearCacheByDays and passes the resulting estimate to the
     * listener as a Long.
     */
    fun calculateExpectCleanSizeByDays(days: Int, listener: (Long) -> Unit)

    /**
     * 清除指定类型的本地缓存数据。
     * @param types 需要清除的缓存类型。
     */
    fun clearCache(types: EnumSet<ClearMiniGameCacheType>)

    /**
     * 计算清除指定类型的本地缓存数据后预计可释放的存储空间，结果通过 [listener] 返回。
     * @param types 需要计算清除空间的缓存类型。
     * @param listener 结果回调，参数为预计可释放的空间大小。
     */
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun calculateExpectCleanSize(types: EnumSet<ClearMiniGameCacheType>, listener: (Long) -> Unit)

    fun reloadGame(gameAppId: String)

    /**
     * The optional listener receives a Boolean outcome and defaults to null.
     */
    fun requestUploadLogFiles(startTime: Int, endTime: Int, listener: ((Boolean) -> Unit)? = null)

    fun extractWxaOfflineData(context: Context, callback: MiniGameOfflineDataCallback)

    fun checkMiniGameSwitch(callback: (MiniGameSwitchResult) -> Unit)

    /**
     * The return is nullable, so callers must handle the case where no debug API is provided.
     */
    fun getDebugApi(): IMiniGameBridgeDebugApi?
}
