/*
 * Bridges the SDK launch listener to a plain setter: each onLaunchResult forwards the result
 * unchanged.
 */
package com.tencent.wagameglobal.autotest

import com.tencent.minigame.wrapper.extendcommon.LaunchGameListener
import com.tencent.minigame.wrapper.extendcommon.LaunchGameResult

/**
 * 启动回调：把 LaunchGameResult 写入给定的 setter，用于配合 waitCallback。
 */
internal class LaunchResultListener(
    private val setter: (LaunchGameResult) -> Unit
) : LaunchGameListener {
    override fun onLaunchResult(result: LaunchGameResult) {
        setter(result)
    }
}
