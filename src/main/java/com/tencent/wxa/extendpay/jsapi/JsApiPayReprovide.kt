/*
 * Exposes a bridge call that asks CTIPayAPI to reprovide and hands its result code, plus any error
 * message, back to the script as JSON.
 */
package com.tencent.wxa.extendpay.jsapi

import com.bravirix.oversea.api.CTIPayAPI
import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import org.json.JSONObject

class JsApiPayReprovide : BaseJsApi() {

    override fun name(): String = NAME

    override fun invoke(
        appId: String,
        data: JSONObject?,
        jsCallback: JSBridgeInvokeCallback
    ) {

        CTIPayAPI.singleton().reProvide { code: Int, errMsg: String? ->
            val res = JSONObject()
            res.put("retCode", code)
            // The "info" key appears only when errMsg is non-null.
            errMsg?.let { res.put("info", errMsg) }
            // The bridge result is OK in every case, so callers read success or failure from
            // retCode.
            jsCallback.callback(JSBridgeInvokeCallback.JSBridgeResult.OK, null, res)
        }
    }

    companion object {
        const val NAME = "reprovide"
    }
}
