/*
 * Supplies a fixed auth code: each execute call hands the constructor's authCode straight to the
 * callback.
 */
package com.tencent.wagameglobal.autotest

import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback

/**
 * 授权码回调实现：直接返回预置的 authCode。
 */
internal class LaunchAuthCodeCallback(private val authCode: String) : GetAuthCodeCallback {
    override fun execute(callback: (String) -> Unit) {
        callback(authCode)
    }
}
