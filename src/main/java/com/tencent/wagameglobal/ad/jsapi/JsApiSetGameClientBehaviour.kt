/*
 * Handles setGameClientBehaviour: sets a named behaviour flag on the game client fetched for the
 * calling appId. It requires a data object with a non-empty key and reads value as a boolean.
 */
package com.tencent.wagameglobal.ad.jsapi

import android.util.Log
import com.tencent.wagameglobal.GameClientManager
import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import org.json.JSONObject

class JsApiSetGameClientBehaviour : BaseJsApi() {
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

    val key = data.optString("key") ?: ""
    // optBoolean returns false when value is missing and also accepts the strings "true" and
    // "false", so omitting value turns the behaviour off.
    val enable = data.optBoolean("value", false)

    if (key.isNullOrEmpty()) {
      jsCallback.callback(
        JSBridgeInvokeCallback.JSBridgeResult.FAIL, "key can not be null", null
      )
      return
    }

    // The client is fetched by the calling appId.
    GameClientManager.getClient(appId).setBehaviour(key, enable)
    jsCallback.callback(JSBridgeInvokeCallback.JSBridgeResult.OK, "setGameClientBehaviour ok", null)
  }

  companion object {
    const val NAME: String = "setGameClientBehaviour"
  }
}
