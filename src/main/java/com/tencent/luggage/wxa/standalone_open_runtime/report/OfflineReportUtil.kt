/*
 * Posts a JSON report, signed with a timestamp and an MD5 signature header, to a fixed path under
 * reportHost. report() builds the headers inside a main-scope coroutine. postWithCoroutine then
 * switches to Dispatchers.IO for the blocking OkHttp call. Errors and non-2xx responses are only
 * logged, and report() does not read the returned Result.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.report

import android.util.Log
import com.tencent.luggage.wxa.json.JsonObject
import com.tencent.luggage.wxa.util.MD5Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

object OfflineReportUtil {
    /**
     * Created on the first post and reused for every later request.
     */
    private val client by lazy { OkHttpClient() }

    /**
     * Host the reports are posted to.
     */
    @JvmStatic
    var reportHost = "https://game.wechat.com"

    fun report(jsonBody: JsonObject) {
        Log.i("OfflineReportUtil", "report: jsonBody is $jsonBody")
        // Each call starts a fresh MainScope, so header building runs on the main thread and only
        // the network call moves to IO.
        MainScope().launch {
            // The signature covers this string while the body is serialized again below, so both
            // rely on toString producing the same text twice.
            val str = jsonBody.toString()
            val headers = buildHeaders(str)
            postWithCoroutine("$reportHost/cgi-bin/univgamecommapi/sdkdatareport", jsonBody, headers)
        }
    }

    // 协程版本
    private suspend fun postWithCoroutine(
        url: String,
        jsonBody: JsonObject,
        headers: Headers

    ): Result<Int> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder()
                .url(url)
                .post(RequestBody.create("application/json".toMediaTypeOrNull(), jsonBody.toString()))
                .headers(headers)
                .build()

            client.newCall(request).execute().use { response ->
                val str = response.body?.string()

                // isSuccessful means a status of 200 to 299; the body text is logged in both
                // cases.
                if (response.isSuccessful) {
                    Log.i("OfflineReportUtil", "postWithCoroutine: response is successful: $str")
                } else {
                    Log.e("OfflineReportUtil", "postWithCoroutine: response is not successful: $str")
                }
            }
        }.onFailure {
            Log.e("OfflineReportUtil", "postWithCoroutine error", it)
        }
    }

    private fun buildHeaders(json: String): Headers {
        // Whole seconds, for example 12345678 ms becomes 12345.
        val ts = System.currentTimeMillis() / 1000
        val sig = computeSignature(ts, json)
        return Headers.Builder()
            .add("Content-Type", "application/json")
            .add("X-SDK-Timestamp", ts.toString())
            .add("X-SDK-Sig", sig)
            .build()
    }

    private fun computeSignature(ts: Long, json: String): String {
        val password = "SIGN_KEY_PLACEHOLDER"
        // MD5 over the key, then the decimal timestamp, then the MD5 of the body, concatenated in
        // that order.
        val temp = MD5Util.getMD5String(password + ts + MD5Util.getMD5String(json))
        return temp
    }


}
