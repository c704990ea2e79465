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
     * data is non-null, so callers pass an empty JSONObject when there is nothing to return.
     */
    fun callback(result: JSBridgeResult, msg: String?, data: JSONObject?)
}
