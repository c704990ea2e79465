/*
 * Subclasses supply a log id, custom data and a log tag, and the base class wraps them with common
 * data into a single-entry report_list map. report() turns that map into JSON and sends it through
 * the failed-report cache when caching is enabled for the log id and a context exists, and
 * otherwise sends it directly through OfflineReportUtil. Most device and host properties read
 * Build, ReportConfig or NetworkTypeUtil on every access. deviceId is the exception: it is
 * computed once per instance and persisted in SharedPreferences, so later instances reuse it.
 * ReportConfig needs a context before reporting, or caching is skipped and deviceId is random and
 * not saved.
 */
package com.tencent.minigame.wrapper.extendcommon.report

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.content.ContextCompat
import org.json.JSONObject

/**
 * 离线上报结构体。
 */
abstract class AbstractOfflineReportStruct {

    /**
     * 日志id。
     */
    abstract val logId: Int

    /**
     * 公共数据。
     */
    open val commonData: Map<String, Int>
        get() = mapOf("Device" to device)

    /**
     * 自定义数据。
     */
    abstract val customData: String

    /**
     * 扩展信息。
     */
    var extInfo: String = ""

    /**
     * Resolved on first access and kept for this instance, while the SharedPreferences copy keeps
     * it the same across instances.
     */
    val deviceId: String by lazy { fetchDeviceId() }

    val deviceModel: String
        get() = Build.MODEL

    val deviceBrand: String
        get() = Build.BRAND

    val osName: String
        get() = "android"

    val osVersion: String
        get() = "android${Build.VERSION.RELEASE}"

    val osApiVersion: Int
        get() = Build.VERSION.SDK_INT

    val networkType: String
        get() = NetworkTypeUtil.getNetworkType()

    private val device: Int = 2 // for android

    val hostAppId: String
        get() = ReportConfig.getHostAppId()

    val hostPackageName: String
        get() = ReportConfig.getContext()?.packageName ?: ""

    abstract val logTAG: String

    /**
     * Produces {"report_list": [{"log_id", "common_data", "custom_data"}]}, so extInfo and the
     * device properties are left out unless a subclass overrides this.
     */
    open fun toMap(): Map<String, List<Map<String, Any>>> {
        return mapOf(
            "report_list" to listOf(
                mapOf(
                    "log_id" to logId,
                    "common_data" to commonData,
                    "custom_data" to customData,
                )
            )
        )
    }

    /**
     * 上报。
     */
    fun report() {
        try {
            Log.i(logTAG, "LogId $logId")

            // JSONObject(Map) turns the nested maps and lists into JSON objects and arrays.
            val json = JSONObject(toMap())
            val context = ReportConfig.getContext()
            // The cache path needs a context, so without one the report is sent directly even when
            // caching is enabled for this logId.
            if (FailedReportCacheManager.isCacheEnabled(logId) && context != null) {
                FailedReportCacheManager.reportWithCache(context, logId, json)
            } else {
                OfflineReportUtil.report(json)
            }
        } catch (e: Throwable) {
            // Any failure, including one from the send calls, is logged here instead of reaching
            // the caller.
            Log.e(logTAG, "Serialization fails.", e)
        }
    }

    /**
     * 获取或生成稳定的设备id。
     *
     * 优先返回 SharedPreferences 中持久化过的值；没有则通过 TelephonyManager 拉取真实 IMEI，
     * 失败时回退到随机串（落盘复用），确保 device_id 固定不变。
     */
    protected fun fetchDeviceId(): String {
        // With no context nothing can be persisted, so each such call yields a new random value.
        val context = ReportConfig.getContext() ?: return generateFakeImei()
        val sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // An empty stored value counts as absent and gets replaced.
        val persisted = sp.getString(KEY_DEVICE_ID, null)?.takeIf { it.isNotEmpty() }
        if (persisted != null) {
            return persisted
        }

        // 尽可能尝试拉取真实 IMEI；未授予权限或出错时回退到随机串。
        val fetched = try {
            // Without READ_PHONE_STATE, TelephonyManager is never queried and the random fallback
            // is used.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                // From API 26 the per-slot getImei is used, while older releases read the
                // deprecated deviceId.
                val imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 顺序尝试两个 slot，任一非空即视为获取成功。
                    tm?.getImei(0)?.takeIf { it.isNotEmpty() }
                        ?: tm?.getImei(1)?.takeIf { it.isNotEmpty() }
                } else {
                    @Suppress("DEPRECATION")
                    tm?.deviceId?.takeIf { it.isNotEmpty() }
                }
                // A null or empty IMEI falls back to a random string.
                imei?.takeIf { it.isNotEmpty() } ?: generateFakeImei()
            } else {
                generateFakeImei()
            }
        } catch (e: Throwable) {
            // Errors while reading the IMEI, such as a SecurityException, also fall back to a
            // random value.
            generateFakeImei()
        }

        // The random fallback is saved too, so later calls return it instead of generating a new
        // one.
        sp.edit().putString(KEY_DEVICE_ID, fetched).apply()
        return fetched
    }

    /**
     * 生成无法从真实 IMEI 获取时的兜底 device_id。
     * 15 位十进制串，与真实 IMEI 长度一致。
     */
    private fun generateFakeImei(): String {
        // Builds fifteen independent digits, for example "048213977650134", and a leading zero is
        // possible.
        return (1..15).map { (0..9).random() }.joinToString("")
    }

    companion object {
        private const val PREFS_NAME = "minigame_report_prefs"
        private const val KEY_DEVICE_ID = "device_id"
    }
}
