package com.tencent.wxa.extendbase

import org.json.JSONObject

/**
 * 游戏JsAPI回调
 */
interface JSBridgeInvokeCallback {
    enum class JSBridgeResult {
        OK, FAIL, CANCEL
    }

    /**
     * msg and data may be null when there is nothing to say or return.
     */
    fun callback(result: JSBridgeResult, msg: String?, data: JSONObject?)
}
