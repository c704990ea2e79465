/*
 * Handles the getPromotionInfo JS call. It checks that data holds a non-empty "promotion" array,
 * reads payChannel (default "gwallet") and passes both to MidasPayManager.getPromotionInfo. The
 * listener's answer maps directly onto the JS callback: OK with the SDK's promotion JSON, or FAIL
 * with the parse or null-reply message.
 */
package com.tencent.wxa.extendpay.jsapi

import android.util.Log

import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import com.tencent.wxa.extendpay.MidasPayManager

import org.json.JSONObject

class JsApiGetPromotionInfo : BaseJsApi() {
    companion object {
        const val NAME = "getPromotionInfo"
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

        // The key is "promotion", not "promotionList". optJSONArray gives null for a missing or
        // non-array value, so that case and an empty array fail before any SDK call.
        val promotionArr = data.optJSONArray("promotion")
        if (promotionArr == null || promotionArr.length() <= 0) {
            jsCallback.callback(
                JSBridgeInvokeCallback.JSBridgeResult.FAIL,
                "promotion is empty",
                null
            )
            return
        }

        val payChannel = data.optString("payChannel", "gwallet")

        MidasPayManager.getPromotionInfo(promotionArr, payChannel, object: MidasPayManager.PayQueryResultListener {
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
