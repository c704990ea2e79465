/*
 * Handles the getProductInfo JS call. It checks that data holds a non-empty productList array,
 * reads payChannel (default "gwallet") and passes both to MidasPayManager.getProductInfo. The
 * listener's answer maps directly onto the JS callback: OK with the SDK's product JSON, or FAIL
 * with the error message, which is "initPayEnv first" before init has succeeded.
 */
package com.tencent.wxa.extendpay.jsapi

import android.util.Log

import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import com.tencent.wxa.extendpay.MidasPayManager

import org.json.JSONObject

class JsApiGetProductInfo : BaseJsApi() {
    companion object {
        const val NAME = "getProductInfo"
    }

    override fun name(): String {
        return NAME
    }

    override fun invoke(appId: String, data: JSONObject?, jsCallback: JSBridgeInvokeCallback) {
        Log.i(NAME, "jsapi data = $data")
        if (data == null) {
            jsCallback.callback(JSBridgeInvokeCallback.JSBridgeResult.FAIL,"input data is null", null)
            return
        }


        // optJSONArray gives null when the key is missing or is not an array. Those cases and an
        // empty array all fail here, before the SDK is called.
        val productArr = data.optJSONArray("productList")
        if (productArr == null || productArr.length() <= 0) {
            jsCallback.callback(
                JSBridgeInvokeCallback.JSBridgeResult.FAIL,
                "productList is empty",
                null
            )
            return
        }

        val payChannel = data.optString("payChannel", "gwallet")

        MidasPayManager.getProductInfo(productArr, payChannel, object: MidasPayManager.PayQueryResultListener {
            override fun callBack(success: Boolean, retJson: JSONObject?, errorMsg: String?) {
                if (success) {
                    jsCallback.callback(JSBridgeInvokeCallback.JSBridgeResult.OK, null, retJson)
                } else {
                    jsCallback.callback(JSBridgeInvokeCallback.JSBridgeResult.FAIL, errorMsg, null)
                }
            }

        })
    }
}
