/*
 * Opens the ad debug screen through GameAdManager and replies OK with the current ad channel's
 * name. If anything in the try block throws, it replies FAIL with the exception message instead.
 */
package com.tencent.wxa.extendad.jsapi

import android.util.Log
import com.tencent.wxa.extendad.AdChannelsManager
import com.tencent.wxa.extendad.GameAdManager
import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import org.json.JSONObject

/**
 * 跳转到广告调试页面的 JSAPI
 */
class JsApiShowDebugAdActivity : BaseJsApi() {

    companion object {
        const val NAME = "showDebugAdActivity"
    }

    override fun name(): String = NAME

    override fun invoke(appId: String, data: JSONObject?, jsCallback: JSBridgeInvokeCallback) {
        Log.i(NAME, "jsapi invoke: appId=$appId, data=$data")

        // The try covers both the screen call and the building of the OK payload, so an exception
        // from either reaches the catch.
        try {
            // 调用 GameAdManager 的 showDebugActivity 方法
            GameAdManager.showDebugActivity()
            jsCallback.callback(
                JSBridgeInvokeCallback.JSBridgeResult.OK,
                null,
                JSONObject().apply {
                    // When getChannel() returns null the value is null, and JSONObject.put with a
                    // null value leaves the key out, so the reply is then an empty object.
                    put("adChannelType", AdChannelsManager.getChannel()?.getChannelName())
                })
        } catch (e: Exception) {
            Log.e(NAME, "Failed to jump to debug activity", e)
            jsCallback.callback(
                JSBridgeInvokeCallback.JSBridgeResult.FAIL,
                "Failed to jump to debug activity: ${e.message}",
                null
            )
        }
    }
}
