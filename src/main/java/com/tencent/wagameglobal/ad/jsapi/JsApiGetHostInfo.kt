/*
 * Handles getHostInfo: collects the host package name, host app version, SDK version and ad
 * mediation details into one object. It does not read data and reports OK on every path.
 * adMediationList is an empty array when ModuleManager has no ad provider. Otherwise it is a
 * one-element array that describes that provider.
 */
package com.tencent.wagameglobal.ad.jsapi

import android.util.Log
import com.tencent.wagameglobal.module.ModuleManager
import com.tencent.wagameglobal.util.VersionUtil
import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import com.tencent.wxa.extendbase.WxaExtendBaseContxt
import org.json.JSONArray
import org.json.JSONObject

class JsApiGetHostInfo : BaseJsApi() {
  override fun name(): String {
    return NAME
  }

  override fun invoke(appId: String, data: JSONObject?, jsCallback: JSBridgeInvokeCallback) {
    val apps = WxaExtendBaseContxt.getApplication()
    val hostPackageName = apps.packageName
    // A null host version name becomes an empty string so the field is still present.
    val appVersion = VersionUtil.getHostVersionName() ?: ""
    val wGameKitVersion = VersionUtil.getSdkVersionName()

    // Starts as an empty array so the field exists even without an ad provider.
    var adMediationList = JSONArray()
    val provider = ModuleManager.adProvider
    if (provider != null) {
      val ad = JSONObject().apply {
        // Channel name and version fall back to an empty string, while the app id is put as
        // returned; in org.json, putting null removes the key.
        put("adMediationName", provider.getAdChannelName() ?: "")
        put("adMediationAppId", provider.getAdAppId())
        put("version", provider.getAdChannelVersion() ?: "")
      }
      val arr = JSONArray()
      arr.put(ad)
      adMediationList = arr
    }

    val retData = JSONObject()
    retData.put("hostPackageName", hostPackageName)
    retData.put("appVersion", appVersion)
    retData.put("WGameKitVersion", wGameKitVersion)
    retData.put("adMediationList", adMediationList)

    Log.i(NAME, "getHostInfo retData = $retData")

    jsCallback.callback(JSBridgeInvokeCallback.JSBridgeResult.OK, "getHostInfo ok.", retData)
  }

  companion object {
    const val NAME: String = "getHostInfo"
  }
}
