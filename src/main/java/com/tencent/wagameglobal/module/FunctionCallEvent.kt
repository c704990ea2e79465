package com.tencent.wagameglobal.module

import org.json.JSONObject

/**
 * Data is nullable, so a result may carry no payload even when success is true.
 */
interface FunctionCallEvent {
    /**
     * Callback method of function call result.
     */
    fun onResult(requestId: String, success: Boolean, data: JSONObject?)

    /**
     * Callback method of function call timeout.
     */
    fun onTimeOut(requestId: String)
}
