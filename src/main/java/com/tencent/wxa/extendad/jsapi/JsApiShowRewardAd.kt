/*
 * Forwards showGameRewardAd to GameAdManager with the raw request, which may be null, and replies
 * through the listener. OK carries the manager's result tagged with "result", and FAIL carries the
 * error message and code.
 */
package com.tencent.wxa.extendad.jsapi

import android.util.Log
import com.tencent.wxa.extendad.GameAdManager
import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import com.tencent.wxa.extendbase.ad.GameAdShowListener
import org.json.JSONException
import org.json.JSONObject

class JsApiShowRewardAd : BaseJsApi() {

    companion object {
        const val NAME = "showGameRewardAd"
    }

    override fun name(): String = NAME

    @Throws(JSONException::class)
    override fun invoke(appId: String, data: JSONObject?, jsCallback: JSBridgeInvokeCallback) {
        Log.i(NAME, "jsapi data = $data")
        GameAdManager.showRewardAd(appId, data, object : GameAdShowListener {
            override fun onAdShow(retJson: JSONObject?) {
                (retJson ?: JSONObject()).apply {
                    put("result", "onAdShow")
                }.also {
                    jsCallback.callback(JSBridgeInvokeCallback.JSBridgeResult.OK, null, it)
                }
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
