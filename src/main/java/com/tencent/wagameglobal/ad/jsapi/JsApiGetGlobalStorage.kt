/*
 * Handles getGlobalStorage: reads the string stored under the given key in GameGlobalStorage and
 * returns both key and value to JS. A null data object or a missing or empty key fails the call.
 */
package com.tencent.wagameglobal.ad.jsapi

import android.util.Log
import com.tencent.wagameglobal.GameGlobalStorage
import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import org.json.JSONObject

class JsApiGetGlobalStorage : BaseJsApi() {
  override fun name(): String {
    return NAME
  }

  override fun invoke(appId: String, data: JSONObject?, jsCallback: JSBridgeInvokeCallback) {
    Log.i(NAME, "jsapi data = $data")

    // Null data yields an empty key, so both cases fail through the same check.
    val key = data?.optString("key") ?: ""
    if (key.isNullOrEmpty()) {
      jsCallback.callback(
        JSBridgeInvokeCallback.JSBridgeResult.FAIL,
        "getGlobalStorage failed，key can not be null", null
      )
      return
    }

    // A key with nothing stored returns OK with an empty string as its value.
    val value = GameGlobalStorage.getString(key, "")
    jsCallback.callback(
      JSBridgeInvokeCallback.JSBridgeResult.OK,
      "getGlobalStorage ok",
      JSONObject().apply {
        put("key", key)
        put("value", value)
      }
    )
  }

  companion object {
    const val NAME: String = "getGlobalStorage"
  }
}
