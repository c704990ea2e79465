package com.tencent.wagameglobal

import android.util.Log

import com.tencent.minigame.wrapper.extendcommon.CheckAndLoginListener
import com.tencent.minigame.wrapper.extendcommon.LaunchGameListener
import com.tencent.minigame.wrapper.extendcommon.LaunchGameResult
import com.tencent.wxa.extendbase.MainHandler

/**
 * Continues a launch after login. Success runs doLaunch, and failure ends the launch without
 * starting the game.
 */
internal class LaunchGameAuthListener(
    private val doLaunch: () -> Long,
    private val launchGameStartTimeMs: Long,
    private val shouldShowLoading: Boolean,
    private val listener: LaunchGameListener,
    private val gameAppId: String,
) : CheckAndLoginListener {
    override fun onResult(
        success: Boolean,
        errMsg: String?
    ) {
        Log.i("MiniGameApi", "launchGame checkAndLogin onResult: $success, $errMsg")
        if (success) {
            doLaunch()
        } else {
            // The loading page is dismissed on the main thread. The failure is reported as -1001
            // with the time elapsed since launch start. The listener gets -1 with errMsg appended.
            MiniGameApi.dismissLoadingPageFunction?.let { fn -> MainHandler.post { fn() } }
            val useTime = System.currentTimeMillis() - launchGameStartTimeMs
            MiniGameApi.reportLaunchResult(false, -1001, useTime, shouldShowLoading, errMsg)
            listener.onLaunchResult(LaunchGameResult(gameAppId, -1, "auth failed. $errMsg"))
        }
    }
}
