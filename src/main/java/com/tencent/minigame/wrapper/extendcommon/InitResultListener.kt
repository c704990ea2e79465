/*
 * Receives whether SDK initialisation succeeded, plus an optional error message.
 */
package com.tencent.minigame.wrapper.extendcommon

/**
 * SDK 初始化结果回调
 */
interface InitResultListener {
    fun onResult(success: Boolean, errMsg: String?)
}
