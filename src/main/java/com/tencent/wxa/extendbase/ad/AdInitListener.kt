package com.tencent.wxa.extendbase.ad

/**
 * Reports the result of ad initialization: success, or failure with a message and code.
 */
interface AdInitListener {
    /**
     * 初始化成功
     */
    fun onInitSuccess()

    /**
     * 初始化失败
     * @param errorMsg 错误信息
     * @param errorCode 错误码
     */
    fun onInitFailed(errorMsg: String, errorCode: Int)
}
