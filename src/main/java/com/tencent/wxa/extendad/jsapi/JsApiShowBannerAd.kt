/*
 * Forwards showGameBannerAd to GameAdManager with the raw request, which may be null, and replies
 * through the listener. OK carries the manager's ad data, and FAIL carries its message and code
 * joined into a single string.
 */
package com.tencent.wxa.extendad.jsapi

import android.util.Log
import com.tencent.wxa.extendad.GameAdManager
import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import com.tencent.wxa.extendbase.ad.GameAdShowListener
import org.json.JSONException
import org.json.JSONObject

class JsApiShowBannerAd : BaseJsApi() {

    companion object {
        const val NAME = "showGameBannerAd"
    }

    override fun name(): String = NAME

    @Throws(JSONException::class)
    override fun invoke(appId: String, data: JSONObject?, jsCallback: JSBridgeInvokeCallback) {
        Log.i(NAME, "jsapi data = $data")
        GameAdManager.showBannerAd(appId, data, object : GameAdShowListener {
            override fun onAdShow(adData: JSONObject?) {
                // Unlike the reward path, no "result" key is added. A null payload is swapped for
                // an empty object so that an OK reply carries JSON.
                val resultData = adData ?: JSONObject()
                jsCallback.callback(JSBridgeInvokeCallback.JSBridgeResult.OK, null, resultData)
            }

            // Example: message "no fill" with code 3 reaches JS as "errMsg = no fill, errCode =
            // 3".
            override fun onError(errorMsg: String?, errorCode: Int) {
                jsCallback.callback(
                    JSBridgeInvokeCallback.JSBridgeResult.FAIL,
                    "errMsg = $errorMsg, errCode = $errorCode",
                    null
                )
            }
        })
    }
}
