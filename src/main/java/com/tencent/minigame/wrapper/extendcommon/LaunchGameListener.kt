package com.tencent.minigame.wrapper.extendcommon

/**
 * 游戏启动结果的回调接口
 */
interface LaunchGameListener {
    /**
     * 当游戏启动尝试完成时回调，结果见 [LaunchGameResult]。
     */
    fun onLaunchResult(result: LaunchGameResult)
}
