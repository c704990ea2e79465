/*
 * Wraps a game data request in a JSON envelope, sends it to the js-operatewxdata endpoint through
 * OperateWxDataService and hands back one (data, msg) pair on the main thread. A timeout runnable
 * is posted before the request goes out. It races the response, interrupt and exception paths, and
 * every path ends in reportResult. A per-call AtomicBoolean lets only the first of them reach the
 * callback. On success data is the backend text and msg is empty; on any failure data is empty and
 * msg describes the cause.
 */
package com.tencent.luggage.wxa.fl

import android.os.Handler
import android.os.Looper
import com.tencent.luggage.wxa.bb.ServiceRegistry
import com.tencent.luggage.wxa.ig.JsonObject
import com.tencent.luggage.wxa.oi.OperateWxDataService
import com.tencent.luggage.wxa.protocol.OperateWxDataRequest
import com.tencent.luggage.wxa.protocol.OperateWxDataResponse
import com.tencent.luggage.wxa.rc.ByteArrayBody
import com.tencent.luggage.wxa.ri.AppLog
import java.util.concurrent.atomic.AtomicBoolean

object GameDataTransfer {

    private const val TAG = "GameDataTransfer"

    /**
     * Bound to the main looper, so both the timeout runnable and every callback invocation run on
     * the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The timeout defaults to 10000 ms. The callback receives non-empty data with an empty msg on
     * success, or empty data with an error msg otherwise.
     */
    fun sendRequest(
        apiName: String,
        appId: String,
        reqPath: String,
        jsonData: Map<String, Any>,
        timeoutMs: Long = 10000L,
        callback: (data: String, msg: String) -> Unit
    ) {
        // One flag per call, shared by all four outcome paths. Calls that run concurrently never
        // share it.
        val hasCallback = AtomicBoolean(false)

        // If this fires first it claims the flag, and a response that arrives later is dropped
        // inside reportResult.
        val timeoutRunnable = Runnable {
            AppLog.w(TAG, "request timeout after $timeoutMs ms, apiName=$apiName, reqPath=$reqPath")
            reportResult("", "request timeout after $timeoutMs ms", callback, hasCallback)
        }
        mainHandler.postDelayed(timeoutRunnable, timeoutMs)

        runCatching {
            // The caller's jsonData is nested under data.json_data beside req_path. The envelope
            // is serialized to a JSON string and sent as UTF-8 bytes.
            val req = JsonObject(
                mapOf(
                    "api_name" to apiName,
                    "data" to mapOf(
                        "req_path" to reqPath,
                        "json_data" to jsonData
                    ),
                    "operate_directly" to false,
                    "env" to 1
                )
            ).toString()
            AppLog.i(TAG, "request sending, apiName=$apiName, reqPath=$reqPath")
            val operateWxDataRequest = OperateWxDataRequest()
            operateWxDataRequest.appId = appId
            operateWxDataRequest.body = ByteArrayBody(req.toByteArray(Charsets.UTF_8))
            // Both the then and onInterrupt handlers remove the timeout runnable before reporting,
            // so a response that arrives in time cannot also produce a timeout.
            ServiceRegistry.getService(OperateWxDataService::class.java)
                .request<OperateWxDataResponse>(
                    "/cgi-bin/mmbiz-bin/js-operatewxdata",
                    appId,
                    operateWxDataRequest,
                    OperateWxDataResponse::class.java
                )
                .then(onResponse@{ operateWxDataResponse ->
                    mainHandler.removeCallbacks(timeoutRunnable)
                    // Exceptions thrown while reading the response are turned into a failure
                    // report instead of escaping the handler.
                    runCatching {
                        if (operateWxDataResponse == null) {
                            reportResult(
                                "",
                                "request failed: response is null, apiName=$apiName, reqPath=$reqPath",
                                callback, hasCallback
                            )
                            return@onResponse
                        }
                        val status = operateWxDataResponse.status
                        // Even when a response arrives, a nonzero errCode is treated as failure,
                        // and its code and message are copied into msg.
                        if (status.errCode != 0) {
                            reportResult(
                                "",
                                "request failed: errCode=${status.errCode}, errMsg=${status.errMsg}, apiName=$apiName, reqPath=$reqPath",
                                callback, hasCallback
                            )
                            return@onResponse
                        }
                        // A null body and empty text both count as failure, so a successful result
                        // always carries a non-empty string.
                        val dataStr = operateWxDataResponse.data?.toText()
                        if (dataStr.isNullOrEmpty()) {
                            reportResult(
                                "",
                                "request failed: data from backend is empty, apiName=$apiName, reqPath=$reqPath",
                                callback, hasCallback
                            )
                            return@onResponse
                        }
                        AppLog.i(TAG, "request success, apiName=$apiName, reqPath=$reqPath")
                        reportResult(dataStr, "", callback, hasCallback)
                    }.onFailure { e ->
                        reportResult(
                            "",
                            "request failed: ${e.message}, apiName=$apiName, reqPath=$reqPath",
                            callback, hasCallback
                        )
                    }
                })
                .onInterrupt { reason ->
                    mainHandler.removeCallbacks(timeoutRunnable)
                    reportResult(
                        "",
                        "request interrupted: $reason, apiName=$apiName, reqPath=$reqPath",
                        callback, hasCallback
                    )
                }
        }.onFailure { e ->
            mainHandler.removeCallbacks(timeoutRunnable)
            // This catches exceptions thrown while building or dispatching the request, before any
            // response handler is attached.
            reportResult(
                "",
                "request failed: ${e.message}, apiName=$apiName, reqPath=$reqPath",
                callback, hasCallback
            )
        }
    }

    /**
     * Every outcome passes through here, so the compareAndSet below decides which result wins.
     */
    private fun reportResult(
        data: String,
        msg: String,
        callback: (data: String, msg: String) -> Unit,
        hasCallback: AtomicBoolean
    ) {
        // Only the first result (response, failure or timeout) reaches the callback
        if (!hasCallback.compareAndSet(false, true)) {
            return
        }
        // An empty data string marks a failure, because the success path never reports empty data,
        // so only failures are logged.
        if (data.isEmpty()) {
            AppLog.e(TAG, msg)
        }
        // The callback is posted rather than invoked directly. It therefore runs on the main
        // thread after this method returns, whichever thread reported the result.
        mainHandler.post { callback.invoke(data, msg) }
    }
}
