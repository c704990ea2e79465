/*
 * Handles setGlobalStorage: writes a string value under a key in GameGlobalStorage. It reports OK
 * or FAIL according to the boolean that the storage returns, and getGlobalStorage reads the same
 * store back.
 */
package com.tencent.wagameglobal.ad.jsapi

import android.util.Log
import com.tencent.wagameglobal.GameGlobalStorage
import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import org.json.JSONObject

class JsApiSetGlobalStorage : BaseJsApi() {
  override fun name(): String {
    return NAME
  }

  override fun invoke(appId: String, data: JSONObject?, jsCallback: JSBridgeInvokeCallback) {
    Log.i(NAME, "jsapi data = $data")

    val key = data?.optString("key") ?: ""
    // A missing value stores an empty string rather than failing; a non-string value is stored in
    // the string form optString gives it.
    val value = data?.optString("value") ?: ""

    // Null data also ends here, since the key then defaults to an empty string.
    if (key.isNullOrEmpty()) {
      jsCallback.callback(
        JSBridgeInvokeCallback.JSBridgeResult.FAIL, "key can not be null", null
      )
      return
    }

    val result = GameGlobalStorage.setString(key, value)
    if (result) {
      jsCallback.callback(
        JSBridgeInvokeCallback.JSBridgeResult.OK, "setGlobalStorage ok", null
      )
    } else {
      jsCallback.callback(
        JSBridgeInvokeCallback.JSBridgeResult.FAIL, "setGlobalStorage fail", null
      )
    }
  }

  companion object {
    const val NAME: String = "setGlobalStorage"
  }
}
