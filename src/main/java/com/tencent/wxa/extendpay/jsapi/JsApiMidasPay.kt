/*
 * Handles the midasPay JS call by passing a non-empty payInfo string and the calling appId to
 * MidasPayManager.pay.
 */
package com.tencent.wxa.extendpay.jsapi

import android.util.Log

import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import com.tencent.wxa.extendpay.MidasPayManager

import org.json.JSONObject

class JsApiMidasPay : BaseJsApi() {
    companion object {
        const val NAME = "midasPay"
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

        val payInfo = data.optString("payInfo")
        // optString returns an empty string for a missing key, so this one check catches both an
        // absent and an empty payInfo.
        if (payInfo.isNullOrEmpty()) {
            jsCallback.callback(JSBridgeInvokeCallback.JSBridgeResult.FAIL, "payInfo is null", null)
            return
        }

        // OK only means the pay screen was started, and it never carries data. The real result
        // comes later as the notifyPayResult event sent to this appId.
        MidasPayManager.pay(appId, payInfo, object: MidasPayManager.PayQueryResultListener {
            override fun callBack(success: Boolean, retJson: JSONObject?, errorMsg: String?) {
                if (success) {
                    jsCallback.callback(JSBridgeInvokeCallback.JSBridgeResult.OK, null, null)
                } else {
                    jsCallback.callback(JSBridgeInvokeCallback.JSBridgeResult.FAIL, errorMsg, null)
                }
            }

        })
    }
}
