/*
 * Sends a game data request through OperateWxDataService and reports the outcome to a (result,
 * error) callback, where failure gives an empty result plus a message and success gives JSON plus
 * an empty error. The caller's sub path and request map are wrapped in a fixed JSON envelope and
 * sent with the current session key. A Timer task, the response handler and the interrupt handler
 * race for one shared AtomicBoolean, and only the first to flip it delivers while the others just
 * log. Each path that delivers also cancels the timer.
 */
package com.tencent.luggage.wxaapi

import com.tencent.luggage.wxa.bb.ServiceRegistry
import com.tencent.luggage.wxa.ig.JsonObject
import com.tencent.luggage.wxa.oi.OperateWxDataService
import com.tencent.luggage.wxa.rc.ByteArrayBody
import com.tencent.luggage.wxa.protocol.OperateWxDataRequest
import com.tencent.luggage.wxa.protocol.OperateWxDataResponse
import com.tencent.luggage.wxa.ri.AppLog
import com.tencent.luggage.wxaapi.internal.SessionInfo
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

object GameDataTransferApi {

    private const val TAG = "GameDataTransferApi"

    private const val TIMEOUT_DURATION = 10000L

    /**
     * 请求示例：
     *     {
     *       "req_path": "univ_game_page",
     *       "json_data": {
     *          "real_req" : {
     *            "test": 1
     *          },
     *          "sub_path": "/xweb/javascript"
     *       }
     *     }
     *
     * @param timeout 请求超时时间
     * @param subPath 子路径，决定请求的API
     * @param realReq 实际请求数据
     * @param callback 回调（string类型，成功会返回对应的string类型json数据，失败返回空字符串; string类型，表示错误信息）
     */
    fun request(
        subPath: String,
        realReq: Map<String, Any>,
        timeout: Long = TIMEOUT_DURATION,
        callback: (result: String, error: String) -> Unit
    ) {
        // The delivery flag: compareAndSet(false, true) succeeds for only one caller, so a
        // response arriving after the timeout is dropped, and so is a timeout firing after a
        // response.
        val ab = AtomicBoolean(false)
        // A Timer runs its own background thread, which is why every delivering path calls
        // cancel() to end it.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (ab.compareAndSet(false, true)) {
                    timer.cancel()
                    AppLog.warn(TAG, "request timeout after $timeout ms, subPath=$subPath")
                    // This callback runs on the timer thread, not on the thread that handles
                    // responses.
                    callback.invoke("", "request timeout after $timeout ms")
                }
            }
        }, timeout)

        // This covers building the JSON and starting the request, and a synchronous throw here is
        // handled at the outer onFailure.
        runCatching {
            val requestData = mapOf(
                "api_name" to "webapi_univ_game_transfer",
                "data" to mapOf(
                    "req_path" to "univ_game_page",
                    "json_data" to mapOf(
                        "real_req" to realReq,
                        "sub_path" to subPath
                    )
                ),
                "operate_directly" to false,
                "env" to 1
            )

            val requestDataStr = JsonObject(requestData).toString()

            AppLog.info(TAG, "request sending, subPath=$subPath, realReq=$realReq")
            debugPrintData(requestDataStr)

            // The session key is read at send time and goes both into the request object and into
            // sendRequest.
            val sessionId = SessionInfo.instance.sessionKey.get()
            val request = OperateWxDataRequest().also {
                it.sessionId = sessionId
                it.body = ByteArrayBody(requestDataStr.toByteArray())
            }

            ServiceRegistry.get(OperateWxDataService::class.java)
                .sendRequest(
                    "/cgi-bin/mmbiz-bin/js-operatewxdata",
                    sessionId,
                    request,
                    OperateWxDataResponse::class.java
                ).then { resp ->
                    if (!ab.compareAndSet(false, true)) {
                        AppLog.info(TAG, "response received but already timeout, subPath=$subPath, ignore")
                        return@then
                    }

                    timer.cancel()
                    var delivered = false
                    // The wrapper marks delivered before calling the user callback, so an
                    // exception thrown by the callback itself is only logged below instead of
                    // producing a second error callback.
                    val trackedCallback = { d: String, m: String -> delivered = true; callback(d, m) }
                    runCatching {
                        if (resp == null) {
                            logAndCallback(
                                "",
                                "request failed: response is null, subPath=$subPath",
                                trackedCallback
                            )
                            return@then
                        }
                        val status = resp.status
                        if (status.errCode != 0) {
                            logAndCallback(
                                "",
                                "request failed: errCode=${status.errCode}, errMsg=${status.errMsg}, subPath=$subPath",
                                trackedCallback
                            )
                            return@then
                        }
                        // A null body and an empty decoded string both count as failure, so
                        // success always carries non-empty JSON.
                        val jsonData = resp.body?.toStringUtf8()
                        if (jsonData.isNullOrEmpty()) {
                            logAndCallback(
                                "",
                                "request failed: data from backend is empty, subPath=$subPath",
                                trackedCallback
                            )
                            return@then
                        }

                        AppLog.info(TAG, "request success, subPath=$subPath")
                        logAndCallback(jsonData, "", trackedCallback)
                    }.onFailure {
                        // If delivered is false, the failure came from the response checks, so the
                        // caller still gets one error callback.
                        if (delivered) {
                            AppLog.error(TAG, "callback threw: ${it.message}, subPath=$subPath")
                        } else {
                            logAndCallback("", "request failed: ${it.message}, subPath=$subPath", callback)
                        }
                    }
                }.onInterrupt {
                    // An interrupt that loses the race to the timeout is ignored, in the same way
                    // as a late response.
                    if (!ab.compareAndSet(false, true)) {
                        AppLog.info(TAG, "request interrupted but already timeout, subPath=$subPath, ignore")
                        return@onInterrupt
                    }

                    timer.cancel()
                    logAndCallback(
                        "",
                        "request interrupted: $it, subPath=$subPath",
                        callback
                    )
                }
        }.onFailure {
            // This path does not check the flag, and cancelling stops a timeout that has not fired
            // yet.
            timer.cancel()
            logAndCallback("", "request failed: ${it.message}, subPath=$subPath", callback)
        }
    }

    private fun logAndCallback(
        data: String,
        msg: String,
        callback: (data: String, msg: String) -> Unit
    ) {
        // Only failures are logged here, since success is recognised by non-empty data.
        if (data.isEmpty()) {
            AppLog.error(TAG, msg)
        }
        callback.invoke(data, msg)
    }

    private fun debugPrintData(jsonStr: String) {
        // Long payloads are logged in 1000-char chunks, so 2500 chars become Part 1 [0,1000), Part
        // 2 [1000,2000) and Part 3 [2000,2500).
        if (jsonStr.length <= 1000) {
            AppLog.debug(TAG, jsonStr)
        } else {
            var i = 0
            var part = 1
            while (i < jsonStr.length) {
                val endIndex = min(i + 1000, jsonStr.length)
                val chunk = jsonStr.substring(i, endIndex)
                AppLog.debug(TAG, "Part $part:\n$chunk")
                i = endIndex
                part++
            }
        }
    }
}
