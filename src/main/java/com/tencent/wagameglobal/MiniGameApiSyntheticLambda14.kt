/*
 * Holds the launch arguments in a function object, and calling it passes them unchanged to
 * MiniGameApi.launchGameLambda14 and returns its result.
 */
package com.tencent.wagameglobal

import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback
import com.tencent.minigame.wrapper.extendcommon.LaunchGameListener

internal class MiniGameApiSyntheticLambda14(
    private val callback: GetAuthCodeCallback,
    private val doLaunch: () -> Long,
    private val launchGameStartTimeMs: Long,
    private val shouldShowLoading: Boolean,
    private val listener: LaunchGameListener,
    private val gameAppId: String
) : () -> Any?{
    /**
     * Each call forwards the same stored values, so calling it twice repeats the call with
     * identical arguments.
     */
    override fun invoke(): Any? {
        return MiniGameApi.launchGameLambda14(callback, doLaunch, launchGameStartTimeMs, shouldShowLoading, listener, gameAppId)
    }
}
