/*
 * Called with the game's app id and a timestamp when a mini game closes.
 */
package com.tencent.minigame.wrapper.extendcommon

/**
 * 小游戏关闭事件监听器
 */
interface CloseEventListener {
    fun onClose(appId: String, timestamp: Long)
}
