/*
 * Answers the gameInterAdIsValid bridge call in one step. It asks GameAdManager whether an
 * interstitial for the given positionId is usable. If so, it returns the manager's interstitial
 * info as the OK payload; otherwise it sends FAIL.
 */
package com.tencent.wxa.extendad.jsapi

import android.util.Log
import com.tencent.wxa.extendad.GameAdManager
import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import com.tencent.wxa.extendbase.ad.AdType
import org.json.JSONException
import org.json.JSONObject

class JsApiInterAdIsValid : BaseJsApi() {

    companion object {
        const val NAME = "gameInterAdIsValid"
    }

    override fun name(): String = NAME

    @Throws(JSONException::class)
    override fun invoke(appId: String, data: JSONObject?, callback: JSBridgeInvokeCallback) {
        Log.i(NAME, "jsapi data = $data")
        val positionId = data?.optString("positionId")
        if (GameAdManager.interstitialIsValid(positionId)) {
            // The payload is looked up by ad type alone, so positionId plays no part in what is
            // returned.
            val jsonData = GameAdManager.getAdInfo(AdType.INTERSTITIAL)
            callback.callback(JSBridgeInvokeCallback.JSBridgeResult.OK, null, jsonData)
        } else {
            callback.callback(JSBridgeInvokeCallback.JSBridgeResult.FAIL, "Game Interstitial Ad is invalid, need load new ad", null)
        }
    }
}
