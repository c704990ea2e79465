/*
 * Callback receiving the outcome of an offline data fetch for a mini game.
 */
package com.tencent.minigame.wrapper.extendcommon

/**
 * 小游戏离线数据获取回调
 */
interface MiniGameOfflineDataCallback {
    fun onFailure(error: String)
    fun onNoUpdateNeeded(currentVersion: Int)
    fun onNoDataFound()
    fun onSuccess(newVersion: Int)
}
