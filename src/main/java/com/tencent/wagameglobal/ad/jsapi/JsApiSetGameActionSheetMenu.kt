/*
 * Handles setGameActionSheetMenu: checks that data carries a non-empty menuItems array. It then
 * passes that array, with the calling appId, to the mini game SDK's internal action sheet setter.
 * Success is reported right after the call, since the setter returns no result.
 */
package com.tencent.wagameglobal.ad.jsapi

import android.util.Log
import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import com.tencent.wxa.extendbase.WxaExtendBaseContxt
import org.json.JSONObject

class JsApiSetGameActionSheetMenu : BaseJsApi() {
  override fun name(): String {
    return NAME
  }

  override fun invoke(appId: String, data: JSONObject?, jsCallback: JSBridgeInvokeCallback) {
    Log.i(NAME, "jsapi data = $data")
    if (null == data) {
      jsCallback.callback(
        JSBridgeInvokeCallback.JSBridgeResult.FAIL, "data can not be null", null
      )
      return
    }

    // optJSONArray returns null when the key is missing or holds a non-array such as a string, so
    // both cases fail here.
    val menuItems = data.optJSONArray("menuItems")
    if (menuItems == null || menuItems.length() == 0) {
      jsCallback.callback(
        JSBridgeInvokeCallback.JSBridgeResult.FAIL,
        "menuItems can not be null or empty",
        null
      )
      return
    }

    val miniGameSdkInternalApi = WxaExtendBaseContxt.getMiniGameSdkInternalApi()
    // The items are passed on unchecked; their format is left to the SDK.
    miniGameSdkInternalApi.setGameActionSheetMenuFromJsInternal(appId, menuItems)
    jsCallback.callback(JSBridgeInvokeCallback.JSBridgeResult.OK, "setGameActionSheetMenu ok", null)
  }

  companion object {
    const val NAME: String = "setGameActionSheetMenu"
  }
}
