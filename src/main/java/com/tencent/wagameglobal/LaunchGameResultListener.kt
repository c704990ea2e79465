/*
 * Turns the SDK's launch result into the wrapper's LaunchGameResult. Both SDK callbacks go through
 * one handler. The handler closes the loading page, measures the time since the launch start given
 * at construction, reports the outcome and notifies the listener. The variant without a message
 * passes null, so only the errMsg variant can produce error text for the listener.
 */
package com.tencent.wagameglobal

import android.util.Log

import com.tencent.luggage.wxaapi.LaunchWxaAppResult
import com.tencent.luggage.wxaapi.LaunchWxaAppResultListenerWithErrMsg
import com.tencent.minigame.wrapper.extendcommon.LaunchGameListener
import com.tencent.minigame.wrapper.extendcommon.LaunchGameResult

internal class LaunchGameResultListener(
    private val gameAppId: String,
    private val launchGameStartTimeMs: Long,
    private val shouldShowLoading: Boolean,
    private val listener: LaunchGameListener,
) : LaunchWxaAppResultListenerWithErrMsg {

    private fun handleLaunchResult(
        wxaAppID: String?,
        result: LaunchWxaAppResult,
        errMsg: String?
    ) {
        // The SDK may give a null app id, in which case the id the launch started with is used.
        val appId = wxaAppID ?: gameAppId
        val useTime = System.currentTimeMillis() - launchGameStartTimeMs
        // This is called directly on the calling thread, while the auth-failure path posts it to
        // the main thread.
        MiniGameApi.dismissLoadingPageFunction?.invoke()
        // 拼接错误信息
        val errMsgFormat = if (errMsg != null) "launch failed: $result, detail: $errMsg" else null
        if (result == LaunchWxaAppResult.OK) {
            // Success is recorded for the resolved appId before it is reported with code 0 and
            // passed to the listener with no message.
            MiniGameApi.recordLaunchSuccess(appId)
            MiniGameApi.reportLaunchResult(true, 0, useTime, shouldShowLoading)
            listener.onLaunchResult(LaunchGameResult(appId, 0, null))
        } else {
            // The raw errMsg goes to the report, and the formatted text goes to the listener.
            MiniGameApi.reportLaunchResult(false, result.code, useTime, shouldShowLoading, errMsg)
            listener.onLaunchResult(LaunchGameResult(appId, result.code, errMsgFormat))
        }
    }

    override fun onLaunchResult(
        wxaAppID: String?,
        versionType: Int,
        timestamp: Long,
        result: LaunchWxaAppResult
    ) {
        Log.i("MiniGameApi", "launchGame onLaunchResult: appId=$wxaAppID, result=$result, timestamp=$timestamp, versionType=$versionType")
        handleLaunchResult(wxaAppID, result, null)
    }

    override fun onLaunchResultWithErrMsg(
        wxaAppID: String?,
        versionType: Int,
        timestamp: Long,
        result: LaunchWxaAppResult,
        errMsg: String?
    ) {
        Log.i("MiniGameApi", "launchGame onLaunchResultWithErrMsg: appId=$wxaAppID, result=$result, timestamp=$timestamp, versionType=$versionType, errMsg=$errMsg")
        handleLaunchResult(wxaAppID, result, errMsg)
    }
}
