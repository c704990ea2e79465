package com.tencent.minigame.wrapper.extendcommon

/**
 * 登录态失效回调接口
 */
interface LoginStatusInvalidListener {
    /**
     * 当登录态失效时回调
     * @param reason Int 失效原因，取值见 [REASON_OTHER]、[REASON_KICKED_OUT]
     */
    fun onLoginStatusInvalid(reason: Int)

    /**
     * Values passed as reason to onLoginStatusInvalid; zero means REASON_OTHER.
     */
    companion object {
        const val REASON_OTHER = 0
        const val REASON_KICKED_OUT = 1
    }
}
