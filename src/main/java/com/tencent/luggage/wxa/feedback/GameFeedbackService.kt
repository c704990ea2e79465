/*
 * Builds a user feedback report for a mini game, adds a snapshot of host app, device, system,
 * network, locale and runtime state, and sends it as nested JSON through GameDataTransfer under
 * the "univ_user_feedback" request path. submitFeedback parses the front-end JSON, has
 * collectFeedbackData assemble a FeedbackData, starts a log upload for the last two days, and then
 * calls sendFeedback. sendFeedback groups the fields with buildPayload and turns the reply into a
 * SubmitResult for the caller's SubmitCallback. The only state the class keeps is the Context it
 * reads device and package details from.
 */
package com.tencent.luggage.wxa.feedback

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import com.tencent.luggage.wxa.device.DeviceUtil
import com.tencent.luggage.wxa.network.NetworkUtil
import com.tencent.luggage.wxa.fl.GameDataTransfer
import com.tencent.luggage.wxaapi.UploadLogResultCode
import com.tencent.luggage.wxaapi.WxaApi
import com.tencent.luggage.wxaapi.internal.WxaApiImpl
import org.json.JSONArray
import org.json.JSONObject

/**
 * 游戏反馈上报服务（gen 协议 + CGI 上报）
 *
 * gen: univ_user_feedback
 */
class GameFeedbackService(private val context: Context) {

    private val logTag = "GameFeedbackService"

    // ==================== 公开方法 ====================

    /**
     * 提交反馈给服务器
     *
     * @param appId 小游戏 appId
     * @param webURL 页面 URL
     * @param feedbackId 反馈唯一ID[页面唯一ID]
     * @param feedbackJsonStr 前端传入的反馈 JSON，包含 {"type":"xxx","text":"xxx","userAgent":"xxx","contact_info":"xxx"}
     * @param uploadKey 附件上传凭证 key
     * @param fileIds 附件文件 ID 列表
     */
    fun submitFeedback(
        appId: String,
        webURL: String,
        feedbackId: String,
        feedbackJsonStr: String,
        uploadKey: String,
        fileIds: List<String>,
        callback: SubmitCallback
    ) {
        Log.d(logTag, "提交反馈: $feedbackId, fileIds=$fileIds")
        // Parsing happens before the main try, so malformed input gets its own message and nothing
        // is collected or sent. JSONObject throws on any text that is not a JSON object, for
        // example "[]" or an empty string.
        val feedbackJson = try {
            JSONObject(feedbackJsonStr)
        } catch (e: Exception) {
            Log.e(logTag, "前端反馈JSON格式错误: ${e.message}")
            callback.onResult(SubmitResult(-1, "feedbackJsonStr 格式错误: ${e.message}"))
            return
        }
        // Any exception from data collection, or from starting the log upload or the request,
        // becomes errorCode -1 with the exception message. When that message is null, "Unknown
        // error" is used instead.
        try {
            val feedbackData = collectFeedbackData(appId, webURL, feedbackId, feedbackJson)
            Log.d(logTag, "反馈数据收集完成，准备提交CGI")
            // The log upload is started and not awaited. Its outcome is only logged and never
            // changes the feedback result, and the feedback is sent whether or not the upload
            // succeeds.
            requestUploadLogs()
            sendFeedback(feedbackData, uploadKey, fileIds, callback)
        } catch (e: Exception) {
            Log.e(logTag, "提交反馈失败: ${e.message}", e)
            callback.onResult(SubmitResult(-1, e.message ?: "Unknown error"))
        }
    }

    /**
     * 请求SDK上传日志文件
     */
    private fun requestUploadLogs() {
        // The window is in Unix seconds as an Int and covers the last 172,800 seconds (two days).
        // For example, now = 1,700,000,000 gives startTime = 1,699,827,200 and endTime =
        // 1,700,000,000.
        val currentTime = (System.currentTimeMillis() / 1000L).toInt()
        val startTime = currentTime - 60 * 60 * 24 * 2
        val endTime = currentTime
        // When getApi() returns null, the ?. call skips the upload without logging anything.
        val uploadLogService = WxaApiImpl.provider.holder.getApi()
        uploadLogService?.requestUploadLogFiles(startTime, endTime) { result ->
            if (result == UploadLogResultCode.OK) {
                Log.d(logTag, "上传用户日志成功")
            } else {
                Log.e(logTag, "上传用户日志失败: $result")
            }
        }
    }

    // ==================== CGI 上报 ====================

    /**
     * 提交反馈数据到服务器（CGI 协议）
     */
    private fun sendFeedback(
        feedbackData: FeedbackData,
        uploadKey: String,
        fileIds: List<String>,
        callback: SubmitCallback
    ) {
        // The type is sent twice, once as the raw string and once as an integer. "3" becomes 3,
        // while a non-numeric type such as "bug" or an empty string becomes 0.
        val fb_type_int = feedbackData.feedback_type.toIntOrNull() ?: 0;
        val payload = buildPayload(feedbackData, uploadKey, fileIds, fb_type_int)

        // The reply lambda receives the response body text and an error message. Every branch
        // below reports through the same callback.
        GameDataTransfer.sendRequest(
            apiName = "webapi_univ_game_transfer",
            appId = feedbackData.game_wxappid,
            reqPath = "univ_user_feedback",
            jsonData = payload
        ) { data, errMsg ->
            if (data.isEmpty()) {
                //没有数据回包，说明接口失败
                Log.e(logTag, "univ_user_feedback failed: $errMsg")
                // An empty body is treated as a failed call, whatever errMsg says. errMsg is
                // passed to the caller unchanged with code -1.
                callback.onResult(SubmitResult(-1, errMsg))
            } else {
                try {
                    val root = JSONObject(data)
                    // A reply without err_no defaults to -1, so a body of {} counts as a failure
                    // with the message "err_no=-1".
                    val errNo = root.optInt("err_no", -1)
                    if (errNo == 0) {
                        Log.i(logTag, "univ_user_feedback success, feedbackId=${feedbackData.feedback_id}")
                        // On success, the message field carries the feedback id rather than text,
                        // so callers can read the id back from SubmitResult.message.
                        callback.onResult(SubmitResult(0, feedbackData.feedback_id))
                    } else {
                        Log.e(logTag, "univ_user_feedback failed: err_no=$errNo, err_msg=${root.optString("err_msg", "err_no=$errNo")}")
                        // The server's err_no becomes the result code. When err_msg is absent, the
                        // message falls back to, for example, "err_no=5".
                        callback.onResult(SubmitResult(errNo, root.optString("err_msg", "err_no=$errNo")))
                    }
                } catch (e: Exception) {
                    // Reached when the body is not a JSON object. The raw data is logged and the
                    // caller gets -1.
                    Log.e(logTag, "univ_user_feedback response parse failed: ${e.message}, data=$data")
                    callback.onResult(SubmitResult(-1, "response parse failed: ${e.message}"))
                }
            }
        }
    }

    /**
     * 构建 CGI 请求 JSON payload
     */
    private fun buildPayload(
        feedbackData: FeedbackData,
        uploadKey: String,
        fileIds: List<String>,
        fb_type_int: Int
    ): Map<String, Any> {
        // Groups the flat FeedbackData fields into nested maps keyed by the server's field names.
        // fileIds is wrapped in a JSONArray so it serializes as a JSON array even when the list is
        // empty. Renaming a key here changes the wire format.
        return mapOf(
            "feedback_id" to feedbackData.feedback_id,
            "feedback_content" to mapOf(
                "type" to feedbackData.feedback_type,
                "text" to feedbackData.feedback_text,
                "fb_type" to fb_type_int
            ),
            "timestamp" to feedbackData.timestamp,
            "contact_info" to feedbackData.contact_info,
            "feedback_attachment" to mapOf(
                "upload_key" to uploadKey,
                "file_ids" to JSONArray(fileIds)
            ),
            "page_url" to feedbackData.page_url,
            "user_agent" to feedbackData.user_agent,
            "game_wxappid" to feedbackData.game_wxappid,
            "device_info" to mapOf(
                "device_manufacturer" to feedbackData.device_manufacturer,
                "device_brand" to feedbackData.device_brand,
                "device_model" to feedbackData.device_model,
                "device_name" to feedbackData.device_name,
                "device_product" to feedbackData.device_product,
                "device_hardware" to feedbackData.device_hardware
            ),
            "system_info" to mapOf(
                "os_name" to feedbackData.os_name,
                "os_version" to feedbackData.os_version,
                "sdk_version" to feedbackData.sdk_version,
                "android_id" to feedbackData.android_id
            ),
            "screen_info" to mapOf(
                "screen_width" to feedbackData.screen_width,
                "screen_height" to feedbackData.screen_height
            ),
            "cpu_cores" to feedbackData.cpu_cores,
            "memory_info" to mapOf(
                "total_memory_mb" to feedbackData.total_memory_mb,
                "free_memory_mb" to feedbackData.free_memory_mb,
                "used_memory_mb" to feedbackData.used_memory_mb,
                "memory_usage_percent" to feedbackData.memory_usage_percent,
                "is_low_memory" to feedbackData.is_low_memory
            ),
            "storage_info" to mapOf(
                "total_internal_storage_mb" to feedbackData.total_internal_storage_mb,
                "free_internal_storage_mb" to feedbackData.free_internal_storage_mb,
                "total_external_storage_mb" to feedbackData.total_external_storage_mb,
                "free_external_storage_mb" to feedbackData.free_external_storage_mb
            ),
            "battery_info" to mapOf(
                "battery_level" to feedbackData.battery_level,
                "battery_status" to feedbackData.battery_status,
                "is_charging" to feedbackData.is_charging
            ),
            "network_info" to mapOf(
                "network_type" to feedbackData.network_type,
                "network_operator" to feedbackData.network_operator,
                "sim_operator" to feedbackData.sim_operator
            ),
            "locale_info" to mapOf(
                "language" to feedbackData.language,
                "country" to feedbackData.country,
                "timezone_id" to feedbackData.timezone_id,
                "timezone_display_name" to feedbackData.timezone_display_name
            ),
            "app_host_info" to mapOf(
                "host_package_name" to feedbackData.host_package_name,
                "host_version_name" to feedbackData.host_version_name,
                "host_version_code" to feedbackData.host_version_code,
                "build_type" to feedbackData.build_type,
                "wmpf_version" to feedbackData.wmpf_version,
                "wmpf_version_str" to feedbackData.wmpf_version_str
            ),
            "app_state_info" to mapOf(
                "is_foreground" to feedbackData.is_foreground,
                "app_uptime_seconds" to feedbackData.app_uptime_seconds,
                "process_name" to feedbackData.process_name
            ),
            "system_settings" to mapOf(
                "is_emulator" to feedbackData.is_emulator,
                "is_debuggable" to feedbackData.is_debuggable,
                "is_adb_enabled" to feedbackData.is_adb_enabled
            )
        )
    }

    // ==================== 数据收集 ====================

    /**
     * 反馈数据集合
     */
    data class FeedbackData(
        val feedback_id: String,
        val feedback_type: String,
        val feedback_text: String,
        val timestamp: Long,
        val contact_info: String,
        val page_url: String,
        val user_agent: String,
        val host_package_name: String,
        val host_version_name: String,
        val host_version_code: Long,
        val build_type: String,
        val wmpf_version: Long,
        val wmpf_version_str: String,
        val game_wxappid: String,
        val device_manufacturer: String,
        val device_brand: String,
        val device_model: String,
        val device_name: String,
        val device_product: String,
        val device_hardware: String,
        val os_name: String,
        val os_version: String,
        val sdk_version: Int,
        val android_id: String,
        val screen_width: Int,
        val screen_height: Int,
        val cpu_cores: Int,
        val total_memory_mb: Long,
        val free_memory_mb: Long,
        val used_memory_mb: Long,
        val memory_usage_percent: Int,
        val is_low_memory: Boolean,
        val total_internal_storage_mb: Long,
        val free_internal_storage_mb: Long,
        val total_external_storage_mb: Long,
        val free_external_storage_mb: Long,
        val battery_level: Int,
        val battery_status: String,
        val is_charging: Boolean,
        val network_type: String,
        val network_operator: String,
        val sim_operator: String,
        val language: String,
        val country: String,
        val timezone_id: String,
        val timezone_display_name: String,
        val is_emulator: Boolean,
        val is_debuggable: Boolean,
        val is_adb_enabled: Boolean,
        val is_foreground: Boolean,
        val app_uptime_seconds: Long,
        val process_name: String,
        val extra_data: org.json.JSONObject
    )

    /**
     * 收集反馈数据
     */
    private fun collectFeedbackData(
        appId: String,
        webURL: String,
        feedbackId: String,
        feedbackJson: JSONObject
    ): FeedbackData {
        // 解析前端传入的反馈 JSON
        val feedbackType = feedbackJson.optString("type", "")
        // Missing keys become empty strings, so the input only has to be a JSON object. Key
        // spelling must match the front end exactly: "userAgent" is camelCase while "contact_info"
        // is snake_case.
        val feedbackText = feedbackJson.optString("text", "")
        val userAgent = feedbackJson.optString("userAgent", "")
        val contactInfo = feedbackJson.optString("contact_info", "")
        // The timestamp is taken in seconds when the data is collected, not when the server
        // receives it.
        val timestamp: Long = System.currentTimeMillis() / 1000
        // 宿主APP包信息
        var hostVersionName = "unknown"
        // If the package lookup throws, these defaults survive: "unknown" and 0. That keeps a
        // failed lookup distinguishable from a null versionName, which becomes the string "null".
        var hostVersionCode: Long = 0
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            hostVersionName = packageInfo.versionName ?: "null"
            // longVersionCode exists from API 28 (P) onward and can carry more than the 32-bit
            // versionCode. Older releases fall back to the deprecated int.
            hostVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            Log.e(logTag, "获取PackageInfo失败: ${e.message}")
        }
        // 网络信息
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // 屏幕信息
        val displayMetrics = context.resources.displayMetrics
        // 包信息
        val hostPkgName = context.packageName
        // 编译类型
        val hostBuildType = if (0 != (context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE)) {
            "debug"
        } else {
            "release"
        }
        // 大包SDK版本
        val wmpfVersion = WxaApi.Constants.getSDKVersionInt()
        // The integer form is widened to Long when FeedbackData is built. The string form is sent
        // alongside it unchanged.
        val wmpfVersionStr = WxaApi.Constants.getSDKVersion()
        // 机器信息
        val manufacturer = Build.MANUFACTURER ?: "null"
        val brand = Build.BRAND ?: "null"
        val model = Build.MODEL ?: "null"
        val name = Build.DEVICE ?: "null"
        val product = Build.PRODUCT ?: "null"
        val hardware = Build.HARDWARE ?: "null"
        // 系统信息
        val osName = "Android"
        val osVersion = Build.VERSION.RELEASE ?: "null"
        val sdkVersion = Build.VERSION.SDK_INT
        // Android ID
        var androidId = "null"
        try {
            // getString can return null, and any exception is logged and swallowed. Either way the
            // field stays "null" instead of aborting the submission.
            androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "null"
        } catch (e: Exception) {
            Log.e(logTag, "获取Android ID失败: ${e.message}")
        }
        // 屏幕信息
        val screenWidth = displayMetrics.widthPixels
        // These are raw pixel counts from the resources' DisplayMetrics, taken as they are with no
        // conversion.
        val screenHeight = displayMetrics.heightPixels
        // CPU信息
        val cpuCores = Runtime.getRuntime().availableProcessors()

        // 内存信息
        val memoryInfo = DeviceUtil.getSystemMemoryInfo(context)
        // Used memory is derived here, while the percentage comes from DeviceUtil as reported. For
        // example, total 8192 MB and available 3072 MB give used 5120 MB. Exceptions from the
        // DeviceUtil and NetworkUtil calls in this method are not caught locally, so they reach
        // submitFeedback's catch and fail the whole submission with -1.
        val totalMemoryMb = memoryInfo.totalMemoryMb
        val freeMemoryMb = memoryInfo.availableMemoryMb
        val usedMemoryMb = totalMemoryMb - freeMemoryMb
        val memoryUsagePercent = memoryInfo.memoryUsagePercent
        val isLowMemory = memoryInfo.isLowMemory
        // 存储空间信息
        val storageInfo = DeviceUtil.getStorageInfo()
        val totalInternalStorageMb = storageInfo.totalInternalStorageMb
        val freeInternalStorageMb = storageInfo.freeInternalStorageMb
        val totalExternalStorageMb = storageInfo.totalExternalStorageMb
        val freeExternalStorageMb = storageInfo.freeExternalStorageMb
        // 电池信息
        val batteryInfo = DeviceUtil.getBatteryInfo(context)
        val batteryLevel = batteryInfo.batteryLevel
        val batteryStatus = batteryInfo.batteryStatus
        val isCharging = batteryInfo.isCharging
        // 网络类型
        val networkType = NetworkUtil.getNetworkType(context)
        // 网络运营商
        var networkOperator = "null"
        try {
            // telephonyManager is null when the service lookup fails or returns another type, and
            // then the field stays "null". Each operator query has its own try, so one failure
            // does not affect the other.
            networkOperator = telephonyManager?.networkOperatorName ?: "null"
        } catch (e: Exception) {
            Log.e(logTag, "获取网络运营商失败: ${e.message}")
        }
        // SIM卡运营商
        var simOperator = "null"
        try {
            simOperator = telephonyManager?.simOperatorName ?: "null"
        } catch (e: Exception) {
            Log.e(logTag, "获取SIM运营商失败: ${e.message}")
        }
        // 语言和时区
        val language = java.util.Locale.getDefault().language
        // Language, country and timezone come from the JVM defaults at call time. The display name
        // is the default long name in the default locale.
        val country = java.util.Locale.getDefault().country
        val timezoneId = java.util.TimeZone.getDefault().id
        val timezoneDisplayName = java.util.TimeZone.getDefault().displayName
        // 系统设置
        val isEmulator = DeviceUtil.isEmulator(context)
        val isDebuggable = DeviceUtil.isDebuggable(context)
        val isAdbEnabled = DeviceUtil.isAdbEnabled(context)
        // 运行时信息
        val isForeground = DeviceUtil.isAppInForeground(context)
        // Uptime and process name are also taken from DeviceUtil without any checks here.
        val appUptimeSeconds = DeviceUtil.getUptimeSeconds()
        val processName = DeviceUtil.getProcessName(context)
        // 扩展数据
        val extraData = org.json.JSONObject()
        // Nothing is validated here: every value computed above, including placeholders such as
        // "null" and 0, goes into the report.
        return FeedbackData(
            feedback_id = feedbackId,
            feedback_type = feedbackType,
            feedback_text = feedbackText,
            timestamp = timestamp,
            contact_info = contactInfo,
            page_url = webURL,
            user_agent = userAgent,
            host_package_name = hostPkgName,
            host_version_name = hostVersionName,
            host_version_code = hostVersionCode,
            build_type = hostBuildType,
            wmpf_version = wmpfVersion.toLong(),
            wmpf_version_str = wmpfVersionStr,
            game_wxappid = appId,
            device_manufacturer = manufacturer,
            device_brand = brand,
            device_model = model,
            device_name = name,
            device_product = product,
            device_hardware = hardware,
            os_name = osName,
            os_version = osVersion,
            sdk_version = sdkVersion,
            android_id = androidId,
            screen_width = screenWidth,
            screen_height = screenHeight,
            cpu_cores = cpuCores,
            total_memory_mb = totalMemoryMb,
            free_memory_mb = freeMemoryMb,
            used_memory_mb = usedMemoryMb,
            memory_usage_percent = memoryUsagePercent,
            is_low_memory = isLowMemory,
            total_internal_storage_mb = totalInternalStorageMb,
            free_internal_storage_mb = freeInternalStorageMb,
            total_external_storage_mb = totalExternalStorageMb,
            free_external_storage_mb = freeExternalStorageMb,
            battery_level = batteryLevel,
            battery_status = batteryStatus,
            is_charging = isCharging,
            network_type = networkType,
            network_operator = networkOperator,
            sim_operator = simOperator,
            language = language,
            country = country,
            timezone_id = timezoneId,
            timezone_display_name = timezoneDisplayName,
            is_emulator = isEmulator,
            is_debuggable = isDebuggable,
            is_adb_enabled = isAdbEnabled,
            is_foreground = isForeground,
            app_uptime_seconds = appUptimeSeconds,
            process_name = processName,
            extra_data = extraData
        )
    }

    // ==================== 结果 ====================

    /**
     * 提交反馈结果
     */
    data class SubmitResult(
        val errorCode: Int,
        val message: String
    )

    /**
     * 提交反馈回调
     */
    fun interface SubmitCallback {
        /**
         * errorCode 0 means success, with message holding the feedback id. -1 marks local or
         * transport failures, and any other value is the server's err_no, with message holding
         * err_msg or its fallback. Being a fun interface, it can be passed as a Kotlin lambda.
         */
        fun onResult(result: SubmitResult)
    }
}
