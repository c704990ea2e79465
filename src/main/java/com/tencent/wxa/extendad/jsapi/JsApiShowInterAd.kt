/*
 * Forwards showGameInterAd to GameAdManager with the raw request, which may be null, and replies
 * through the listener. OK carries the manager's result, and FAIL carries its message and code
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

class JsApiShowInterAd : BaseJsApi() {

    companion object {
        const val NAME = "showGameInterAd"
    }

    override fun name(): String = NAME

    @Throws(JSONException::class)
    override fun invoke(appId: String, data: JSONObject?, jsCallback: JSBridgeInvokeCallback) {
        Log.i(NAME, "jsapi data = $data")
        GameAdManager.showInterstitialAd(appId, data, object : GameAdShowListener {
            override fun onAdShow(retJson: JSONObject?) {
                // No "result" key is added here, unlike the reward show. A null result is swapped
                // for an empty object so that an OK reply carries JSON.
                val resultData = retJson ?: JSONObject()
                jsCallback.callback(JSBridgeInvokeCallback.JSBridgeResult.OK, null, resultData)
            }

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
