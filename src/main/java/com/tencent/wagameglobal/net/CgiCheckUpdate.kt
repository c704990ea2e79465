/*
 * Posts the app's version number and version string as JSON to the checkupdate endpoint with
 * OkHttp's asynchronous enqueue. It then reports an AppUpdateInfo or an error text through
 * CgiCheckUpdateCallback. The callback is kept in a field that the network callbacks read when the
 * reply arrives, so results go to the callback from the latest get call. handleServerResponse
 * parses the body and checks errcode and the data object; every failure path ends with a message
 * passed to onFailed.
 */
package com.tencent.wagameglobal.net

import android.util.Log
import com.tencent.wagameglobal.net.model.AppUpdateInfo
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class CgiCheckUpdate {
    /**
     * A null value means results and errors are dropped silently.
     */
    private var callback: CgiCheckUpdateCallback? = null
    private val TAG = "wxMiniGame.CgiCheckUpdate"

    interface CgiCheckUpdateCallback {
        fun onSuccess(appUpdateInfo: AppUpdateInfo)
        fun onFailed(errMsg:String)
    }

    fun get(version: Int, versionStr:String, callback: CgiCheckUpdateCallback?) {
        this.callback = callback

        val requestJson = JSONObject()
        // A JSONException here is only printed, and the request is still sent with whatever fields
        // were set.
        try {
            requestJson.put("version", version)
            requestJson.put("version_str", versionStr)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d(TAG, "requestJson = $requestJson ")

        // enqueue returns at once, so the callback methods run later on an OkHttp worker thread,
        // not the main thread.
        WxCgiBasePostRequest.getInstance().callRequest("${WxCgiBasePostRequest.host}/cgi-bin/gamewxag4univwap/checkupdate", requestJson.toString())
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    onFailed("onFailure msg =" + e.message)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Any HTTP status with a body goes to the parser, so the outcome then rests on
                    // the JSON errcode.
                    if (response.body != null) {
                        val responseBody = response.body
                        val jsonStr = responseBody!!.string()
                        Log.i(TAG, "Http callback onResponse body = $jsonStr")

                        handleServerResponse(jsonStr)
                    }else{
                        onFailed("onResponse body is null")
                    }
                }
            })
    }

    private fun onFailed(reason:String){
        callback?.onFailed(reason)
    }

    private fun handleServerResponse(response: String?) {
        // An empty body string is treated like a missing one.
        if (response.isNullOrEmpty()) {
            onFailed("onResponse body response is isNullOrEmpty ")
            return
        }

        try {
            Log.i(TAG, "response = $response")

            /*
             "errmsg": "ok",
             "errcode": 0,
             "data": {
                "need_update": false,
                "url": "",
                "version": 0,
                "version_str": "",
                "force_update": false
              }
            */
            val responseJson = JSONObject(response)
            // A reply without errcode defaults to -1 and fails. For example, {"errmsg":"bad"}
            // gives " errCode = -1 errMsg = bad".
            val errCode = responseJson.optInt("errcode", -1)
            val errMsg = responseJson.optString("errmsg", "")
            if (errCode != 0) {
                onFailed(String.format(" errCode = %d errMsg = %s", errCode, errMsg))
                return
            }

            // optJSONObject returns null when "data" is absent or not an object.
            val dataJson = responseJson.optJSONObject("data")
            if (null != dataJson) {

                // Each field falls back to a default, so "data": {} yields AppUpdateInfo(false,
                // "", 0, false, "").
                val needUpdate = dataJson.optBoolean("need_update", false)
                val version = dataJson.optInt("version", 0)
                val url = dataJson.optString("url", "")
                val versionStr = dataJson.optString("version_str", "")
                val forceUpdate = dataJson.optBoolean("force_update", false)
                // The constructor takes url before version and versionStr last, which differs from
                // the JSON order.
                val appUpdateInfo = AppUpdateInfo(needUpdate, url, version, forceUpdate, versionStr)
                callback?.onSuccess(appUpdateInfo)
            }else{
                callback?.onFailed("data is null or empty")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            onFailed("handleResponse exception :" + e.message)
        }
    }
}
