/*
 * Implements the mini game bridge on top of the MiniGameApi singleton. Most calls forward straight
 * to it, while the methods guarded by isWeapp reach it through Java reflection, so they are
 * resolved by name and parameter types at call time. Since isWeapp is false here, those guarded
 * methods always take the reflective path, and setWxaContainerDisplayArea only logs. Reflection
 * errors such as a missing method are not caught in this class and reach the caller.
 */
package com.tencent.wagameglobal.app.bridge

import android.app.Activity
import android.content.Context
import android.util.Log
import com.tencent.minigame.wrapper.extendcommon.CheckAndLoginListener
import com.tencent.minigame.wrapper.extendcommon.ClearMiniGameCacheType
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback
import com.tencent.minigame.wrapper.extendcommon.InitResultListener
import com.tencent.minigame.wrapper.extendcommon.LaunchGameListener
import com.tencent.minigame.wrapper.extendcommon.MiniGameBuilder
import com.tencent.minigame.wrapper.extendcommon.MiniGameLaunchRecord
import com.tencent.minigame.wrapper.extendcommon.MiniGameOfflineDataCallback
import com.tencent.minigame.wrapper.extendcommon.MiniGameProfileModel
import com.tencent.minigame.wrapper.extendcommon.MiniGameVersionType
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchResult
import com.tencent.wagameglobal.MiniGameApi
import com.tencent.wagameglobal.bridge.contracts.IMiniGameBridge
import com.tencent.wagameglobal.bridge.contracts.IMiniGameBridgeDebugApi
import java.util.EnumSet

class SourceMiniGameBridge : IMiniGameBridge {
    /**
     * This object is created once per bridge, and each of its methods fetches
     * MiniGameApi.getDebugApi() at call time rather than holding its result.
     */
    private val debugApi = object : IMiniGameBridgeDebugApi {
        override fun switchMiniGameEnv(isTestEnv: Boolean) {
            MiniGameApi.getDebugApi().switchMiniGameEnv(isTestEnv)
        }

        override fun switchMiniGameVersionType(versionType: MiniGameVersionType) {
            MiniGameApi.getDebugApi().switchMiniGameVersionType(versionType)
        }

        override fun startWxaDebugActivity(activity: Activity) {
            MiniGameApi.getDebugApi().startWxaDebugActivity(activity)
        }

        override fun downloadWxaCommLib(url: String, md5: String) {
            MiniGameApi.getDebugApi().downloadWxaCommLib(url, md5)
        }
    }

    override fun getDebugApi(): IMiniGameBridgeDebugApi {
        return debugApi
    }

    override fun init(builder: MiniGameBuilder, listener: InitResultListener?) {
        MiniGameApi.init(builder, listener)
    }

    override fun preload(gameAppId: List<String>, needPreloadProcessEnv: Boolean) {
        if (isWeapp) {
            Log.w(TAG, "preload: weapp 暂不支持该方法")
            return
        }
        // javaPrimitiveType gives boolean, not java.lang.Boolean, because getMethod matches
        // parameter types exactly. The receiver passed to invoke is the MiniGameApi object itself.
        val method = MiniGameApi::class.java.getMethod("preload", List::class.java, Boolean::class.javaPrimitiveType)
        method.invoke(MiniGameApi, gameAppId, needPreloadProcessEnv)
    }

    override fun launchGame(
        gameAppId: String,
        hostExtraData: Map<String, Any?>?,
        getAuthCode: GetAuthCodeCallback,
        listener: LaunchGameListener
    ) {
        MiniGameApi.launchGame(gameAppId, hostExtraData, getAuthCode, listener)
    }

    override fun checkAndLogin(getAuthCode: GetAuthCodeCallback, listener: CheckAndLoginListener?) {
        MiniGameApi.checkAndLogin(getAuthCode, listener)
    }

    override fun clearAuth() {
        MiniGameApi.clearAuth()
    }

    override fun getSDKVersion(): String =
        MiniGameApi.getSDKVersion()

    override fun getTdiUserId(): String =
        MiniGameApi.getTdiUserId()

    override fun closeGame(gameAppId: String, allowBackgroundRunning: Boolean) {
        MiniGameApi.closeGame(gameAppId, allowBackgroundRunning)
    }

    override fun reloadGame(gameAppId: String) {
        MiniGameApi.reloadGame(gameAppId)
    }

    /**
     * The WMPF version is taken from MiniGameApi.getMiniGameCoreVersion.
     */
    override fun getWMPFSDKVersion(): String =
        MiniGameApi.getMiniGameCoreVersion()

    override fun requestUploadLogFiles(startTime: Int, endTime: Int, listener: ((Boolean) -> Unit)?) {
        MiniGameApi.requestUploadLogFiles(startTime, endTime, listener)
    }

    override fun queryProfileForAppId(gameAppId: String): MiniGameProfileModel? {
        if (isWeapp) {
            Log.w(TAG, "queryProfileForAppId: weapp 暂不支持该方法")
            return null
        }
        val method = MiniGameApi::class.java.getMethod("queryProfileForAppId", String::class.java)
        // as? turns a null result or an object of another type into null instead of throwing.
        return method.invoke(MiniGameApi, gameAppId) as? MiniGameProfileModel
    }

    override fun clearCache(types: EnumSet<ClearMiniGameCacheType>) {
        if (isWeapp) {
            Log.w(TAG, "clearCache: weapp 暂不支持该方法")
            return
        }
        // The lookup uses EnumSet itself, so it matches only a method whose declared parameter is
        // EnumSet.
        val method = MiniGameApi::class.java.getMethod("clearCache", EnumSet::class.java)
        method.invoke(MiniGameApi, types)
    }

    override fun clearCacheByDays(days: Int) {
        if (isWeapp) {
            Log.w(TAG, "clearCacheByDays: weapp 暂不支持该方法")
            return
        }
        // Int::class.javaPrimitiveType selects a method taking a primitive int, which is how a
        // Kotlin Int parameter is declared.
        val method = MiniGameApi::class.java.getMethod("clearCacheByDays", Int::class.javaPrimitiveType)
        method.invoke(MiniGameApi, days)
    }

    override fun getMiniGameAppLaunchRecord(order: Boolean, reverse: Boolean): List<MiniGameLaunchRecord> {
        if (isWeapp) {
            Log.w(TAG, "getMiniGameAppLaunchRecord: weapp 暂不支持该方法")
            return emptyList()
        }
        val method = MiniGameApi::class.java.getMethod(
            "getMiniGameAppLaunchRecord",
            Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType
        )
        // A null or non-List result becomes an empty list. The element type is not checked at
        // runtime, so a wrong element type would show up only when an item is read.
        return method.invoke(MiniGameApi, order, reverse) as? List<MiniGameLaunchRecord> ?: emptyList()
    }

    override fun extractWxaOfflineData(context: Context, callback: MiniGameOfflineDataCallback) {
        if (isWeapp) {
            Log.w(TAG, "extractWxaOfflineData: weapp 暂不支持该方法")
            // The callback is still told of the failure, so a caller waiting on it gets an answer
            // on this path too.
            callback.onFailure("weapp 暂不支持该方法")
            return
        }
        val method = MiniGameApi::class.java.getMethod(
            "extractWxaOfflineData",
            Context::class.java,
            MiniGameOfflineDataCallback::class.java
        )
        // The return value is ignored, so any result reaches the caller only through callback.
        method.invoke(MiniGameApi, context, callback)
    }

    override fun setWxaContainerDisplayArea(ratio: Float) {
       // 整包不处理
        Log.w(TAG, "setWxaContainerDisplayArea 整包不支持该方法")
        // With isWeapp false this condition never holds, so in this build the method only logs the
        // warning above.
        if (isWeapp){
            val method = MiniGameApi::class.java.getMethod(
                "setMiniGameContainerDisplayArea",
                Float::class.javaPrimitiveType
            )
            method.invoke(MiniGameApi, ratio)
        }
    }

    override fun calculateExpectCleanSize(types: EnumSet<ClearMiniGameCacheType>, listener: (Long) -> Unit) {
        if (isWeapp) {
            Log.w(TAG, "calculateExpectCleanSize: weapp 暂不支持该方法")
            // Reports a size of 0, so the listener still fires when the reflective call is
            // skipped.
            listener.invoke(0L)
            return
        }
        val method = MiniGameApi::class.java.getMethod(
            "calculateExpectCleanSize",
            EnumSet::class.java,
            Function1::class.java
        )
        method.invoke(MiniGameApi, types, listener)
    }

    override fun calculateExpectCleanSizeByDays(days: Int, listener: (Long) -> Unit) {
        if (isWeapp) {
            Log.w(TAG, "calculateExpectCleanSizeByDays: weapp 暂不支持该方法")
            listener.invoke(0L)
            return
        }
        val method = MiniGameApi::class.java.getMethod(
            "calculateExpectCleanSizeByDays",
            Int::class.javaPrimitiveType,
            Function1::class.java
        )
        // The size arrives whenever the invoked method calls listener, and nothing here waits for
        // it.
        method.invoke(MiniGameApi, days, listener)
    }

    override fun checkMiniGameSwitch(callback: (MiniGameSwitchResult) -> Unit) {
        MiniGameApi.checkMiniGameSwitch(callback)
    }

    /**
     * isWeapp is a constant false, so each weapp guard above is skipped.
     */
    companion object {
        private const val TAG = "SourceMiniGameBridge"

        // This build uses the full SDK, not the weapp one
        private val isWeapp = false
    }
}
