/*
 * Finds the MiniGameApi object by reflection and returns it as the shared interface, caching it in
 * a volatile field. A lookup that fails or yields the wrong type returns null without caching, so
 * the next call retries.
 */
package com.tencent.wagameglobal.extendGameList

import android.util.Log
import com.tencent.minigame.wrapper.extendcommon.IMiniGameApiInterface

/**
 * 通过反射获取 MiniGameApi 单例。
 * 返回类型为 extendcommon 中定义的接口。
 */
object MiniGameApiProvider {
    private const val TAG = "MiniGameApiProvider"
    private const val MINI_GAME_API_CLASS = "com.tencent.wagameglobal.MiniGameApi"

    @Volatile
    private var instance: IMiniGameApiInterface? = null

    fun get(): IMiniGameApiInterface? {
        instance?.let { return it }
        return try {
            val clazz = Class.forName(MINI_GAME_API_CLASS)
            // INSTANCE is the static field of a Kotlin object, hence the null receiver; `as?`
            // gives null when the type doesn't match.
            val result = clazz.getField("INSTANCE").get(null) as? IMiniGameApiInterface
            if (result == null) Log.e(TAG, "MiniGameApi.INSTANCE is not an IMiniGameApiInterface")
            instance = result
            result
        } catch (e: Throwable) {
            Log.e(TAG, "Failed to obtain MiniGameApi instance", e)
            null
        }
    }
}
