/*
 * Handles the getBackupAssets bridge call by parsing a JSON array of asset names from the
 * assetList string field. Each asset is read through BackupAssetsUtil, and the call returns an
 * object mapping each name to its Base64 content. Missing data, an unparsable array, a non-string
 * element or an empty list fails the whole call. An asset that cannot be read does not fail it and
 * maps to an empty string instead.
 */
package com.tencent.wagameglobal.ad.jsapi

import android.util.Log
import com.tencent.wagameglobal.ad.BackupAssetsUtil
import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import com.tencent.wxa.extendbase.WxaExtendBaseContxt
import org.json.JSONArray
import org.json.JSONObject

class JsApiGetBackupAssets : BaseJsApi() {
  override fun name(): String {
    return NAME
  }

  override fun invoke(appId: String, data: JSONObject?, callback: JSBridgeInvokeCallback) {
    if (null == data) {
      callback.callback(
        JSBridgeInvokeCallback.JSBridgeResult.FAIL,
        "input data is null", null
      )
      return
    }

    Log.i(NAME, "jsapi data = $data")

    val assetList = ArrayList<String>()
    // optString returns an empty string when the key is missing, which leads to the final else
    // branch.
    val assertListJsonStr = data.optString("assetList")
    if (!assertListJsonStr.isNullOrEmpty()) {
      try {
        val jsonArray = JSONArray(assertListJsonStr)
        for (i in 0 until jsonArray.length()) {
          // A non-string element throws ClassCastException, which is caught below and reported as
          // an invalid list.
          assetList.add(jsonArray.get(i) as String)
        }
      } catch (e: Exception) {
        Log.i(NAME, e.message ?: "")
        callback.callback(
          JSBridgeInvokeCallback.JSBridgeResult.FAIL,
          "assetList is invalid", null
        )
        return
      }

      // Reached with a valid but empty array such as "[]".
      if (assetList.isNullOrEmpty()) {
        callback.callback(
          JSBridgeInvokeCallback.JSBridgeResult.FAIL,
          "assetList is empty or null", null
        )
        return
      }

      val resultData = JSONObject()
      for (assetName in assetList) {
        var assetBase64Str: String? = ""
        try {
          assetBase64Str = BackupAssetsUtil.getBackupAssetBase64(
            WxaExtendBaseContxt.getApplication(),
            assetName
          )
        } catch (e: Exception) {
          Log.i(NAME, e.message ?: "")
        }
        // A name listed twice writes the same key twice, so the result holds one entry per
        // distinct name.
        resultData.put(assetName, assetBase64Str ?: "")
      }
      callback.callback(JSBridgeInvokeCallback.JSBridgeResult.OK, null, resultData)
    } else {
      callback.callback(
        JSBridgeInvokeCallback.JSBridgeResult.FAIL,
        "assetList is null or empty", null
      )
    }
  }

  companion object {
    const val NAME: String = "getBackupAssets"
  }
}
