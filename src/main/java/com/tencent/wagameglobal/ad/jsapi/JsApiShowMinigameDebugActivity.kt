/*
 * Handles showMinigameDebugActivity: asks the mini game SDK to open its debug activity and maps
 * the boolean it returns to OK or FAIL. The data payload is only logged, never read.
 */
package com.tencent.wagameglobal.ad.jsapi

import android.util.Log
import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import com.tencent.wxa.extendbase.WxaExtendBaseContxt
import org.json.JSONObject

class JsApiShowMinigameDebugActivity : BaseJsApi() {
  override fun name(): String {
    return NAME
  }

  override fun invoke(appId: String, data: JSONObject?, jsCallback: JSBridgeInvokeCallback) {
    Log.i(NAME, "jsapi invoke: appId=$appId, data=$data")
    val miniGameSdkInternalApi = WxaExtendBaseContxt.getMiniGameSdkInternalApi()
    // A false result is reported as FAIL with a message and no data.
    val ret = miniGameSdkInternalApi.startWxaDebugActivityInternal()
    if (ret) {
      jsCallback.callback(JSBridgeInvokeCallback.JSBridgeResult.OK, null, null)
    } else {
      jsCallback.callback(
        JSBridgeInvokeCallback.JSBridgeResult.FAIL,
        "Failed to jump to mini debug activity",
        null
      )
    }
  }

  companion object {
    const val NAME: String = "showMinigameDebugActivity"
  }
}
