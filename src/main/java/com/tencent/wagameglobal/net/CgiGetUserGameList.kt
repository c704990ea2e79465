/*
 * Fetches one page of the user's mini game list from the CGI endpoint and reports it through a
 * callback. get stores the callback, builds a JSON POST body from offset and limit, and enqueues
 * the call. The OkHttp callback hands the body text to handleServerResponse. That method checks
 * errcode, reads the paging fields from data, turns app_list into MiniGameBean items and delivers
 * a PagedResult. Because the callback lives in a field, calling get again before a response
 * arrives sends the earlier response to the newer callback.
 */
package com.tencent.wagameglobal.net

import android.util.Log
import com.tencent.wagameglobal.net.model.MiniGameBean
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CgiGetUserGameList {

    private val TAG = "wxMiniGame.CgiGetUserGameList"

    /**
     * Set at the start of each get and read by every later result path, so it is shared by all
     * requests made on this instance.
     */
    private var callback: CgiGetUserGameListCallback? = null

    /**
     * @params oauth_sid :openSDK login返回的sid
     * @params offset :偏移量，首页传0
     * @params limit : 拉取的小游戏数量，默认为20
     */
    fun get(oauth_sid: String?, offset: Int = 0, limit: Int = DEFAULT_PAGE_SIZE,
            callback: CgiGetUserGameListCallback?) {
        // Stored before the sid check so that a missing sid is still reported to this caller.
        this.callback = callback
        // A null sid ends the request here, before any network call.
        val sid = oauth_sid ?: run {
            onFailed("oauth_sid is null")
            return
        }
        val url = "${WxCgiBasePostRequest.host}/cgi-bin/gamewxag4univwap/getwxaglist?oauth_sid=$sid"
        // With offset 0 and limit 20 the body is {"params":{"offset":0,"limit":20}}; if building
        // it throws, the request is still sent with an empty body.
        val body = try {
            val params = JSONObject()
            params.put("offset", offset)
            params.put("limit", limit)
            JSONObject().apply { put("params", params) }.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        }
        Log.i(TAG, "request offset=$offset, limit=$limit, reqBody=$body")

        WxCgiBasePostRequest.getInstance().callRequest(url, body)
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    onFailed("onFailure msg =" + e.message)
                }

                override fun onResponse(call: Call, response: Response) {
                    val responseBody = response.body ?: run {
                        onFailed("onResponse body is null")
                        return
                    }
                    // string() reads the whole body at once and can be called only once per
                    // response.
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
            val respJson = JSONObject(response)
            Log.i(TAG, "respJson keys: ${respJson.keys().asSequence().toList()}")
            // A missing errcode becomes -1, so a response without one is treated as a failure.
            val errCode = respJson.optInt("errcode", -1)
            if (errCode != 0) {
                onFailed(String.format(" errCode = %d errMsg = %s", errCode, respJson.optString("errmsg", "")))
                return
            }

            val gameInfoList = ArrayList<MiniGameBean>()
            val dataJson = respJson.optJSONObject("data")
            if (dataJson == null) {
                callback?.onFailed("data is null or empty")
                return
            }
            Log.i(TAG, "data keys: ${dataJson.keys().asSequence().toList()}")
            // Missing paging fields default to no further page and a next offset of 0.
            val hasNext = dataJson.optBoolean("has_next", false)
            val nextOffset = dataJson.optInt("next_offset", 0)
            val total = dataJson.optInt("total", 0)
            Log.i(TAG, "has_next=$hasNext, next_offset=$nextOffset, total=$total")

            // optString also returns the JSON text of an embedded array, so JSONArray below
            // accepts app_list whether it arrives as an array or as a string holding one; a
            // missing key gives "" and fails.
            val gameListStr = dataJson.optString("app_list")
            Log.i(TAG, "app_list raw length: ${gameListStr.length}")
            if (gameListStr.isNullOrEmpty()) {
                callback?.onFailed("app_list is null or empty")
                return
            }
            val jsonArray = JSONArray(gameListStr)
            Log.i(TAG, "app_list array size: ${jsonArray.length()}")
            for (i in 0 until jsonArray.length()) {
                val gameJson = jsonArray.get(i) as JSONObject
                // Missing fields become empty strings rather than nulls.
                val gameInfo = MiniGameBean(
                    gameJson.optString("appid"),
                    gameJson.optString("appname"),
                    gameJson.optString("icon_url")
                )
                gameInfoList.add(gameInfo)
            }

            Log.i(TAG, "gameInfoList.size=${gameInfoList.size}, hasNext=$hasNext, nextOffset=$nextOffset")
            // total is only logged; it is not part of the result.
            callback?.onSuccess(PagedResult(gameInfoList, hasNext, nextOffset))
        } catch (e: JSONException) {
            e.printStackTrace()
            onFailed("handleResponse exception :" + e.message)
        }
    }

    interface CgiGetUserGameListCallback {
        fun onSuccess(result: PagedResult)
        fun onFailed(errMsg: String)
    }

    /**
     * nextOffset is the value to pass as offset to the next get when hasMore is true.
     */
    data class PagedResult(
        val gameList: List<MiniGameBean>,
        val hasMore: Boolean,
        val nextOffset: Int,
    )

    companion object {
        const val DEFAULT_PAGE_SIZE = 20
    }
}
