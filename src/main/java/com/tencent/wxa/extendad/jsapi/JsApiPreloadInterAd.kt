/*
 * Starts an interstitial preload for the preloadGameInterAd bridge call and turns the listener
 * outcome into the JS reply. Past the null check, invoke sends nothing itself, so the reply
 * depends on GameAdManager calling onAdLoaded or onError.
 */
package com.tencent.wxa.extendad.jsapi

import com.tencent.wxa.extendad.GameAdManager
import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import com.tencent.wxa.extendbase.ad.GameAdPreloadListener
import org.json.JSONException
import org.json.JSONObject

class JsApiPreloadInterAd : BaseJsApi() {

    companion object {
        const val NAME = "preloadGameInterAd"
    }

    override fun name(): String = NAME

    @Throws(JSONException::class)
    override fun invoke(appId: String, data: JSONObject?, callback: JSBridgeInvokeCallback) {
        // A null request fails at once with errCode 100, and no preload is started.
        if (data == null) {
            callback.callback(JSBridgeInvokeCallback.JSBridgeResult.FAIL, "errMsg = json data is null, errCode = 100", null)
            return
        }

        GameAdManager.preloadInterstitialAd(appId, data, object : GameAdPreloadListener {
            override fun onAdLoaded(retJson: JSONObject?) {
                (retJson ?: JSONObject()).apply {
                    put("result", "onInterAdCached")
                }.also {
                    callback.callback(JSBridgeInvokeCallback.JSBridgeResult.OK, null, it)
                }
            }

            override fun onError(errorMsg: String?, errorCode: Int) {
                callback.callback(JSBridgeInvokeCallback.JSBridgeResult.FAIL, "errMsg = $errorMsg, errCode = $errorCode", null)
            }
        })
    }
}
