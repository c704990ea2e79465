/*
 * Asks the CGI endpoint for the user's role type and hands the integer to a callback. get stores
 * the callback and enqueues a POST with an empty body. handleServerResponse checks errcode and
 * then reads data.role_type. A non-zero errcode, a missing data object or a missing role are
 * reported through onFailed. As with the game list request, the callback is a field, so a later
 * get redirects any response still pending.
 */
package com.tencent.wagameglobal.net

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class CgiGetUserRole {

    private val TAG = "wxMiniGame.CgiGetUserRole"

    /**
     * Replaced on each get and used by both the success path and the failure paths.
     */
    private var callback: CgiGetUserRoleCallback? = null

    fun get(oauth_sid: String?, callback: CgiGetUserRoleCallback?) {
        this.callback = callback
        val url = "${WxCgiBasePostRequest.host}/cgi-bin/gamewxag4univwap/getuserrole?oauth_sid=$oauth_sid"
        val body = ""
        WxCgiBasePostRequest.getInstance().callRequest(url, body)
            .enqueue(object : Callback {
                // Called on an OkHttp worker thread, as is onResponse.
                override fun onFailure(call: Call, e: IOException) {
                    onFailed("onFailure msg =" + e.message)
                }

                override fun onResponse(call: Call, response: Response) {
                    val responseBody = response.body ?: run {
                        onFailed("onResponse body is null")
                        return
                    }
                    val result = responseBody.string()
                    Log.i(TAG, "Http callback onResponse body = $result")
                    handleServerResponse(result)
                }
            })
    }

    private fun onFailed(reason: String) {
        callback?.onFailed(reason)
    }

    private fun handleServerResponse(response: String?) {
        if (response.isNullOrEmpty()) {
            onFailed("onResponse body response is isNullOrEmpty ")
            return
        }
        try {
            Log.i(TAG, "response = $response")
            val respJson = JSONObject(response)
            // A missing errcode defaults to -1 and is therefore reported as an error.
            val errCode = respJson.optInt("errcode", -1)
            if (errCode != 0) {
                onFailed(String.format(" errCode = %d errMsg = %s", errCode, respJson.optString("errmsg", "")))
                return
            }
            ArrayList<Any>()
            val dataJson = respJson.optJSONObject("data")
            if (dataJson != null) {
                // -1 is both the default for a missing key and the rejected value, so a role_type
                // of -1 sent by the server is also reported as a failure.
                val roleType = dataJson.optInt("role_type", -1)
                if (roleType == -1) {
                    callback?.onFailed("role_type is null")
                    return
                } else {
                    // The role is passed on as the raw integer from the server.
                    callback?.onSuccess(roleType)
                }
            } else {
                callback?.onFailed("data is null or empty")
                return
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            onFailed("handleResponse exception :" + e.message)
        }
    }

    interface CgiGetUserRoleCallback {
        fun onSuccess(role: Int)
        fun onFailed(errMsg: String)
    }
}
