/*
 * Starts a reward-video preload for the preloadGameRewardAd bridge call after logging the
 * requested positionId and the active channel. It turns the listener outcome into the JS reply.
 * Past the null check, invoke sends nothing itself, so the reply depends on GameAdManager calling
 * onAdLoaded or onError.
 */
package com.tencent.wxa.extendad.jsapi

import android.util.Log
import com.tencent.wxa.extendad.AdChannelsManager
import com.tencent.wxa.extendad.GameAdManager
import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import com.tencent.wxa.extendbase.ad.GameAdPreloadListener
import org.json.JSONException
import org.json.JSONObject

class JsApiPreloadRewardAd : BaseJsApi() {

    companion object {
        const val NAME = "preloadGameRewardAd"
    }

    override fun name(): String = NAME

    @Throws(JSONException::class)
    override fun invoke(appId: String, data: JSONObject?, callback: JSBridgeInvokeCallback) {
        // A null request fails at once with errCode 100 and is never logged or preloaded.
        if (data == null) {
            callback.callback(JSBridgeInvokeCallback.JSBridgeResult.FAIL, "errMsg = json data is null, errCode = 100", null)
            return
        }

        // optString yields an empty string when positionId is absent, so the log then shows an
        // empty id.
        Log.i(NAME, "positionId from backend = ${data.optString("positionId")}, channelName = ${AdChannelsManager.channelName}")

        GameAdManager.preloadRewardAd(appId, data, object : GameAdPreloadListener {
            override fun onAdLoaded(retJson: JSONObject?) {
                (retJson ?: JSONObject()).apply {
                    put("result", "onVideoCached")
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
