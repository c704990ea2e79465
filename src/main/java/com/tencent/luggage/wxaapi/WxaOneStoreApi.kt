/*
 * Builds signed store page URLs for the detail and list pages and fetches the login auth code that
 * those URLs can carry. The two public URL builders pass the caller's parameters through
 * appendAuthCodeIfNeeded, which either reuses the code cached in userIdAuthCodePair or calls
 * getLoginAuthCode, and then through appendParams, which sorts, encodes and signs them.
 * getLoginAuthCode and syncAFReportData both send a JSON payload through OperateWxDataService and
 * race the reply against a Timer. An AtomicBoolean lets only the first of the reply and the
 * timeout act. logAndCallback is the only place that writes the cached user id and code pair, and
 * it does so on success.
 */
package com.tencent.luggage.wxaapi

import android.net.Uri
import android.os.Build
import com.tencent.luggage.wxa.service.ServiceRegistry
import com.tencent.luggage.wxa.login.LoginState
import com.tencent.luggage.wxa.json.JsonObject
import com.tencent.luggage.wxa.cgi.OperateWxDataService
import com.tencent.luggage.wxa.protocol.OperateWxDataRequest
import com.tencent.luggage.wxa.protocol.OperateWxDataResponse
import com.tencent.luggage.wxa.protobuf.ByteArrayBody
import com.tencent.luggage.wxa.util.AppContextHolder
import com.tencent.luggage.wxa.util.AppLog
import com.tencent.luggage.wxaapi.internal.GaidManager
import com.tencent.luggage.wxaapi.internal.WxaAccount
import com.tencent.luggage.wxaapi.internal.hmacString
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * 微信小游戏应用宝 API
 *
 */
object WxaOneStoreApi {
    private const val TAG = "WxaOneStoreApi"

    const val HOST_APP_ID = "YOUR_HOST_APP_ID"

    private const val YYB_ID_KEY = "yybId"

    private const val AUTH_CODE_KEY = "code"

    /**
     * Default timeout in milliseconds for the auth code request; syncAFReportData always uses it
     * and cannot be given another value.
     */
    private const val TIMEOUT_DURATION = 5000L

    /**
     * Holds the user id and auth code as one atomic pair, so a reader never sees a code matched
     * with another user's id.
     */
    private val userIdAuthCodePair = AtomicReference(Pair("", ""))

    private var hellAccFlag: Byte = 0

    /**
     * The callback gets the finished URL and may run later on another thread, for example the
     * timer's thread when the code fetch times out.
     */
    fun getGameDetailUrl(
        isTestEnv: Boolean,
        urlAppendedParams: HashMap<String, String>?,
        serviceId: String = "YOUR_SERVICE_ID",
        timeout: Long = TIMEOUT_DURATION,
        callback: (String) -> Unit
    ) {
        val baseUrl = if (isTestEnv) {
            "https://test.minigame-store.example/oversea-wechat-mini-game/one-store/detail?"
        } else {
            "https://minigame-store.example/oversea-wechat-mini-game/one-store/detail?"
        }
        appendAuthCodeIfNeeded(urlAppendedParams, serviceId, timeout = timeout) { attrsMap ->
            callback(appendParams(baseUrl, attrsMap))
        }
    }

    /**
     * Same flow as getGameDetailUrl; only the page path in the base URL differs.
     */
    fun getGameListUrl(
        isTestEnv: Boolean,
        urlAppendedParams: HashMap<String, String>?,
        serviceId: String = "YOUR_SERVICE_ID",
        timeout: Long = TIMEOUT_DURATION,
        callback: (String) -> Unit
    ) {
        val baseUrl = if (isTestEnv) {
            "https://test.minigame-store.example/oversea-wechat-mini-game/one-store/index?"
        } else {
            "https://minigame-store.example/oversea-wechat-mini-game/one-store/index?"
        }
        appendAuthCodeIfNeeded(urlAppendedParams, serviceId, timeout = timeout) { attrsMap ->
            callback(appendParams(baseUrl, attrsMap))
        }
    }

    /**
     * Always calls callback exactly once itself, but when a fresh code is needed the call is
     * deferred until getLoginAuthCode answers or times out.
     */
    private fun appendAuthCodeIfNeeded(
        urlAppendedParams: HashMap<String, String>?,
        serviceId: String,
        timeout: Long = TIMEOUT_DURATION,
        callback: (HashMap<String, String>) -> Unit
    ) {
        // 浅拷贝，copy 一份即可
        val attrsMap = HashMap(urlAppendedParams ?: mapOf())

        // Callers that are not logged in get no code at all, and nothing is fetched for them.
        if (LoginState.instance.isLoggedIn()) {
            val (cachedUserId, cachedAuthCode) = userIdAuthCodePair.get()

            // Both sides go through toNullStringIfNull, so a null user id compares equal to the
            // "null" string that logAndCallback stores. A mismatch, as after a user switch, leads
            // to a new fetch instead of reusing the old user's code.
            if (cachedUserId != WxaAccount.Manager.instance.getUserId().toNullStringIfNull()) {
                getLoginAuthCode(WxaAccount.Manager.instance.getAppId(), serviceId, timeout) { authCode, error ->
                    if (error.isNotEmpty()) {
                        // 获取 authcode 失败，这里不 append authcode 了
                        callback(attrsMap)
                    } else {
                        // No cache write is needed here, because logAndCallback already stored the
                        // new pair before this callback ran.
                        attrsMap[AUTH_CODE_KEY] = authCode
                        callback(attrsMap)
                    }
                }
                return
            }

            attrsMap[AUTH_CODE_KEY] = cachedAuthCode
            callback(attrsMap)
            return
        }
        // 如果未登录，则不附加
        callback(attrsMap)
    }

    /**
     * Example: base "…detail?" with params {b="x y", a="1", code="C"} first gives "a=1&b=x%20y".
     * The result is then base + "a=1&b=x%20y&sign=" + the encoded HMAC of that string + "&code=C".
     * An empty or null map returns base unchanged, with no sign.
     */
    private fun appendParams(
        base: String,
        params: Map<String, String>?,
        enableSign: Boolean = true
    ): String {
        var res = base
        params?.also {
            if (it.isNotEmpty()) {
                // Sorting the keys makes the signed string independent of the map's iteration
                // order. The code value is left out, so the signature over the other parameters
                // does not depend on which code is appended.
                val encodedExceptAuthCode = it
                    .filter { (k, _) -> k != AUTH_CODE_KEY } // authcode 不参与签名
                    .toSortedMap()
                    .map { e -> "${e.key}=${Uri.encode(e.value)}" }
                    .joinToString("&")
                // The sign is computed over the encoded, joined string, not over the raw values,
                // and is itself URL-encoded.
                res = base + encodedExceptAuthCode +
                        (if (enableSign) "&sign=" + Uri.encode(encodedExceptAuthCode.hmacString()) else "") +
                        if (it.containsKey(AUTH_CODE_KEY)) {
                            "&" + AUTH_CODE_KEY + "=" + Uri.encode(it[AUTH_CODE_KEY])
                        } else {
                            ""
                        }
            }
        }
        return res
    }

    /**
     * 获取 code
     * callback(code, error_msg)
     */
    fun getLoginAuthCode(
        appId: String,
        serviceId: String,
        timeout: Long = TIMEOUT_DURATION,
        callback: (String, String) -> Unit
    ) {
        // A missing or empty user id is treated like being logged out, so no request is sent
        // without an id.
        if (!LoginState.instance.isLoggedIn() ||
            // 兜底策略，防止没登录
            WxaAccount.Manager.instance.getUserId().isNullOrEmpty()
        ) {
            logAndCallback("", "getLoginAuthCode need Auth first", callback)
            return
        }

        // Whichever of the timer task and the response handlers first flips this flag from false
        // to true reports the result; the later one is dropped.
        val timeoutFlag = AtomicBoolean(false)

        val timer = Timer()

        // 超时检测
        timer.schedule(object : TimerTask() {
            // Cancelling first ends the timer thread, since this task is the only one scheduled on
            // it.
            override fun run() {
                timer.cancel()
                if (timeoutFlag.compareAndSet(false, true)) {
                    AppLog.warn(TAG, "getLoginAuthCode timeout after $timeout milliseconds")
                    callback("", "getLoginAuthCode timeout after $timeout milliseconds")
                }
            }
        }, timeout)

        // 发起请求
        runCatching {
            // The request body is a nested map: the outer payload names the transfer API, and
            // data.json_data carries the service id.
            val data = mapOf(
                "req_path" to "univ_service_grant_code",
                "json_data" to mapOf("service_id" to serviceId)
            )
            val payload = mapOf(
                "api_name" to "webapi_univ_game_transfer",
                "data" to data,
                "operate_directly" to false,
                "env" to 1,
            )

            val jsonData = JsonObject(payload).toString()

            val request = OperateWxDataRequest().apply {
                this.appId = appId
                body = ByteArrayBody(jsonData.toByteArray())
            }

            // onSuccess and onFailure here are the service's own result handlers. Each checks the
            // flag before cancelling the timer and before reporting.
            ServiceRegistry.get(OperateWxDataService::class.java)
                .request("/cgi-bin/mmbiz-bin/js-operatewxdata", appId, request, OperateWxDataResponse::class.java)
                .onSuccess { response ->
                    // 首先检查是否已经超时
                    if (!timeoutFlag.compareAndSet(false, true)) {
                        AppLog.debug(TAG, "getLoginAuthCode response received but already timeout, ignore")
                        return@onSuccess
                    }

                    // 取消定时器
                    timer.cancel()

                    runCatching {
                        when {
                            // return@onSuccess inside the inline runCatching leaves the whole
                            // success handler, so none of the parsing below runs.
                            response == null -> {
                                logAndCallback("", "getLoginAuthCode failed: response is null", callback)
                                return@onSuccess
                            }

                            response.status.errCode != 0 -> {
                                logAndCallback(
                                    "",
                                    "getLoginAuthCode failed: errCode: ${response.status.errCode}, errMsg: ${response.status.errMsg}",
                                    callback
                                )
                                return@onSuccess
                            }
                        }

                        val contentStr = response.data.getContent()

                        if (contentStr.isNullOrEmpty()) {
                            logAndCallback("", "getLoginAuthCode failed: data from backend is empty", callback)
                            return@onSuccess
                        }

                        AppLog.debug(TAG, "getLoginAuthCode response received")

                        // The response content is JSON whose "data" field is itself a JSON string.
                        // It is parsed a second time to read grant_code.
                        val dataInner = JsonObject(JsonObject(contentStr).optString("data"))
                        val grantCode = dataInner.optString("grant_code")

                        when {
                            grantCode.isNullOrEmpty() -> {
                                logAndCallback("", "getLoginAuthCode failed: cannot find grant_code in response", callback)
                            }

                            else -> {
                                logAndCallback(grantCode, "", callback)
                            }
                        }
                    }.onFailure { e ->
                        logAndCallback("", "getLoginAuthCode failed: ${e.message}", callback)
                    }
                }
                .onFailure { e ->
                    // 首先检查是否已经超时
                    if (!timeoutFlag.compareAndSet(false, true)) {
                        AppLog.debug(TAG, "getLoginAuthCode response interrupt but already timeout, ignore")
                        return@onFailure
                    }

                    // 取消定时器
                    timer.cancel()

                    // This path reports the exception's toString, not just its message as the
                    // other failure paths do.
                    logAndCallback("", "getLoginAuthCode failed: $e", callback)
                }
        }.onFailure { e ->
            // 取消定时器
            timer.cancel()
            // Catches exceptions thrown synchronously while building or sending the request, such
            // as a failing ServiceRegistry lookup or JSON build.
            logAndCallback("", "getLoginAuthCode failed: ${e.message}", callback)
        }
    }

    /**
     * Callers mark failure with an empty code and give an error message. A non-empty code is
     * success and is cached under the current user id before the caller is told.
     */
    private fun logAndCallback(code: String, msg: String, callback: (String, String) -> Unit) {
        if (code.isEmpty()) {
            AppLog.error(TAG, msg)
        } else {
            AppLog.debug(TAG, "Successfully get auth code: ${WxaAccount.Manager.instance.getUserId()}")
            // The user id is read again at this point, so the cached pair is keyed by whoever is
            // logged in when the reply arrives.
            userIdAuthCodePair.set(Pair(WxaAccount.Manager.instance.getUserId().toNullStringIfNull(), code))
        }

        callback(code, msg)
    }

    /**
     * Sends device and advertising info without a callback, so its outcome only shows in the log.
     * It returns at once when no application context is available.
     */
    internal fun syncAFReportData() {
        val context = AppContextHolder.getAppContext() ?: return

        // Called before the timer is scheduled, so any time spent here does not count toward
        // TIMEOUT_DURATION.
        val aadInfo = GaidManager.getGaidBlocking(context)

        val timeoutFlag = AtomicBoolean(false)

        val timer = Timer()

        // 超时检测
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                if (timeoutFlag.compareAndSet(false, true)) {
                    AppLog.warn(TAG, "syncAFReportData timeout after $TIMEOUT_DURATION milliseconds")
                }
            }
        }, TIMEOUT_DURATION)

        runCatching {
            // When limit ad tracking is on, advertising_id is sent empty and "aie" is "false";
            // otherwise the real id is sent and "aie" is "true".
            val aadJson = mapOf(
                "lang" to Locale.getDefault().toLanguageTag(),
                "ua" to (System.getProperty("http.agent") ?: ""),
                "os" to Build.VERSION.SDK,
                "type" to Build.DEVICE,
                "advertising_id" to if (aadInfo.isLimitAdTrackingEnabled) "" else aadInfo.advertisingId,
                "aie" to (!aadInfo.isLimitAdTrackingEnabled).toString(),
            )

            val data = mapOf(
                "req_path" to "univ_sync_af_info",
                "json_data" to aadJson,
            )

            val payload = mapOf(
                "api_name" to "webapi_univ_game_transfer",
                "data" to data,
                "operate_directly" to false,
                "env" to 1,
            )

            val jsonData = JsonObject(payload).toString()

            // 发起请求
            AppLog.debug(TAG, "syncAFReportData response data: $jsonData")

            val request = OperateWxDataRequest().apply {
                this.appId = WxaAccount.Manager.instance.getAppId()
                body = ByteArrayBody(jsonData.toByteArray())
            }

            ServiceRegistry.get(OperateWxDataService::class.java)
                .request("/cgi-bin/mmbiz-bin/js-operatewxdata", WxaAccount.Manager.instance.getAppId(), request, OperateWxDataResponse::class.java)
                .onSuccess { response ->
                    // 首先检查是否已经超时
                    if (!timeoutFlag.compareAndSet(false, true)) {
                        AppLog.debug(TAG, "syncAFReportData response received but already timeout, ignore")
                        return@onSuccess
                    }
                    // Cancelled only after the flag is won, so a reply that comes in after the
                    // timeout never touches the timer.
                    timer.cancel()

                    runCatching {
                        when {
                            response == null -> {
                                AppLog.error(TAG, "syncAFReportData failed: response is null")
                                return@onSuccess
                            }

                            response.status.errCode != 0 -> {
                                AppLog.error(TAG, "syncAFReportData failed: errCode: ${response.status.errCode}, errMsg: ${response.status.errMsg}")
                                return@onSuccess
                            }
                        }

                        val contentStr = response.data.getContent()

                        if (contentStr.isNullOrEmpty()) {
                            AppLog.error(TAG, "syncAFReportData failed: data from backend is empty")
                            return@onSuccess
                        }

                        // Success only means a non-empty body came back. The content is logged,
                        // not parsed.
                        AppLog.debug(TAG, "syncAFReportData response: $contentStr")
                    }.onFailure { e ->
                        AppLog.error(TAG, "syncAFReportData failed: ${e.message}")
                    }
                }
                .onFailure { e ->

                    // 首先检查是否已经超时
                    if (!timeoutFlag.compareAndSet(false, true)) {
                        AppLog.debug(TAG, "syncAFReportData response interrupt but already timeout, ignore")
                        return@onFailure
                    }
                    // 取消定时器
                    timer.cancel()
                    AppLog.error(TAG, "syncAFReportData failed: $e")
                }
        }.onFailure { e ->
            // 取消定时器
            timer.cancel()
            AppLog.error(TAG, "syncAFReportData failed: ${e.message}")
        }
    }

    /**
     * Turns a null user id into the literal string "null", so cache writes and cache comparisons
     * encode a missing id in the same way.
     */
    private fun String?.toNullStringIfNull() = this ?: "null"
}
