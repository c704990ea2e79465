/*
 * Handles the destroyGameBannerAd bridge call by reading bannerId from the request. It removes
 * either one banner or every banner of the calling appId through GameAdManager, then answers the
 * JS side once with OK or FAIL.
 */
package com.tencent.wxa.extendad.jsapi

import android.util.Log
import com.tencent.wxa.extendad.GameAdManager
import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import org.json.JSONException
import org.json.JSONObject

class JsApiDestroyBannerAd : BaseJsApi() {

    companion object {
        const val NAME = "destroyGameBannerAd"
    }

    override fun name(): String = NAME

    @Throws(JSONException::class)
    override fun invoke(appId: String, data: JSONObject?, jsCallback: JSBridgeInvokeCallback) {
        Log.i(NAME, "jsapi data = $data")

        // A null request and a missing key both give an empty id, so either case takes the FAIL
        // branch below without touching GameAdManager.
        val bannerId = data?.optString("bannerId").orEmpty()
        if (bannerId.isEmpty()) {
            jsCallback.callback(
                JSBridgeInvokeCallback.JSBridgeResult.FAIL,
                "errMsg = bannerId is required",
                null
            )
            return
        }

        // The "_all_" id is matched exactly. Any other non-empty id goes to the single-banner
        // call.
        if (bannerId == "_all_") {
            GameAdManager.destroyAllBannerAds(appId)
        } else {
            GameAdManager.destroyBannerAd(appId, bannerId)
        }

        jsCallback.callback(
            JSBridgeInvokeCallback.JSBridgeResult.OK,
            null,
            JSONObject().apply { put("result", "destroyed") }
        )
    }
}
