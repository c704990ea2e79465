/*
 * Posts a JSON body to the sdkdatareport path under reportHost, using one shared OkHttp client.
 * report is fire-and-forget: it launches reportSync on the IO dispatcher and drops the result.
 * reportSync blocks on the network call, logs the status code, and turns any exception into false
 * after logging it.
 */
package com.tencent.minigame.wrapper.extendcommon.report

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 离线数据上报：POST JSON 到上报 CGI
 */
object OfflineReportUtil {
    private const val TAG = "OfflineReportUtil"
    /**
     * Built on first use and then shared by every call, so OkHttp can pool connections between
     * reports.
     */
    private val client by lazy { OkHttpClient() }

    /**
     * Host the reports are posted to.
     */
    @JvmStatic
    var reportHost = "https://game.wechat.com"

    /**
     * 异步上报，结果只记录日志
     */
    fun report(jsonBody: JSONObject) {
        // Each call creates its own MainScope, and nothing here cancels it; the work moves to IO
        // so the blocking call stays off the main thread.
        MainScope().launch {
            withContext(Dispatchers.IO) { reportSync(jsonBody) }
        }
    }

    /**
     * 同步上报（勿在主线程调用）
     * @return 服务端返回 2xx 时为 true
     */
    fun reportSync(jsonBody: JSONObject): Boolean {
        // runCatching also covers building the request, so a malformed reportHost makes the URL
        // builder throw and the method returns false.
        return runCatching {
            val request = Request.Builder()
                .url("$reportHost/cgi-bin/univgamecommapi/sdkdatareport")
                .post(jsonBody.toString().toRequestBody("application/json".toMediaTypeOrNull()))
                .build()
            // use closes the response once the status has been read, so the connection goes back
            // to the pool.
            client.newCall(request).execute().use { response ->
                Log.i(TAG, "reportSync: code=${response.code}")
                response.isSuccessful
            }
        }.onFailure {
            Log.e(TAG, "reportSync error", it)
        }.getOrDefault(false)
    }
}
