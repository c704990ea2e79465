/*
 * Base for JS APIs: name() identifies each one, and invoke() handles a call and answers through
 * jsCallback.
 */
package com.tencent.wxa.extendbase

import org.json.JSONException
import org.json.JSONObject

abstract class BaseJsApi {
    abstract fun name(): String
    @Throws(JSONException::class)
    abstract fun invoke(appId: String, data: JSONObject?, jsCallback: JSBridgeInvokeCallback)
}
