/*
 * Receives the outcome of a login check as a flag plus an optional message.
 */
package com.tencent.minigame.wrapper.extendcommon

/**
 * 登录检查结果回调
 */
interface CheckAndLoginListener {
    fun onResult(success: Boolean, errMsg: String?)
}
