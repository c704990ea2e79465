/*
 * Persists the global mini-game render mode as an enum ordinal in a PreferenceProperty that
 * defaults to 0, and turns it back into the enum on every read.
 */
package com.tencent.luggage.wxaapi.internal

import com.tencent.luggage.wxa.preference.PreferenceProperty
import com.tencent.luggage.wxaapi.WxaApi

/**
 * 小游戏全局渲染模式存储。
 *
 * 读取时按序号匹配已保存的值，匹配不到时返回 [WxaApi.MiniGameRenderMode.SurfaceView]。
 */
object MiniGameRenderModeStore {

    private val modeStore = PreferenceProperty(0)
    private var modeInt: Int by modeStore

    /**
     * 设置全局默认渲染模式。
     */
    fun setRenderMode(mode: WxaApi.MiniGameRenderMode) {
        // Only the ordinal is saved, so reordering the enum constants would change which mode an
        // already-saved value maps to.
        modeInt = mode.ordinal
    }

    /**
     * 获取当前全局渲染模式。
     */
    fun getRenderMode(): WxaApi.MiniGameRenderMode {
        val ordinal = modeInt
        return WxaApi.MiniGameRenderMode.values().find { it.ordinal == ordinal }
            ?: WxaApi.MiniGameRenderMode.SurfaceView
    }
}
