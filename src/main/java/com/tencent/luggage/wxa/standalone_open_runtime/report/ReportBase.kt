/*
 * Base for reports sent through OfflineReportUtil. Subclasses supply a log id, a log tag and a
 * custom-data string. report() wraps these with common data into a single-entry report_list,
 * converts it to a JsonObject and passes it on. Device values are read lazily once per instance,
 * while appId and appVersionName are read again on each access.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.report

import android.os.Build
import com.tencent.luggage.wxa.appinfo.AppVersionInfo
import com.tencent.luggage.wxa.base.AppLog
import com.tencent.luggage.wxa.base.BuildInfo
import com.tencent.luggage.wxa.json.JsonObject
import com.tencent.luggage.wxaapi.internal.WxaApiCore

abstract class ReportBase {
    private val platformType = 2

    /**
     * 客户端版本号
     */
    private val clientVersion by lazy {
        BuildInfo.clientVersion
    }

    /**
     * 手机品牌
     */
    val brand by lazy {
        // Falls back to an empty string when the platform value is null, as device does.
        Build.BRAND ?: ""
    }

    /**
     * 手机设备
     */
    val device by lazy {
        Build.DEVICE ?: ""
    }

    /**
     * 手机系统名字，如 Android
     */
    val osName = "Android"

    /**
     * 手机系统版本号，取系统的 SDK_INT
     */
    val sdkVersion by lazy {
        Build.VERSION.SDK_INT
    }

    /**
     * 提前定义好的统一的版本号
     */
    val fixedVersion by lazy {
        0x23031801
    }

    val appId: String
        get() = WxaApiCore.AppInfo.getAppId()

    val appVersionName: String
        get() = AppVersionInfo.getVersionName()

    var extraInfo = ""
        private set

    abstract fun getLogTag(): String

    abstract fun getLogId(): Int

    abstract fun getCustomData(): String

    /**
     * Device is always the fixed platformType 2; ClientVersion is read from BuildInfo on first
     * use.
     */
    open fun getCommonData(): Map<String, Int> {
        return mapOf(
            "Device" to this.platformType, "ClientVersion" to this.clientVersion
        )
    }

    /**
     * Subclasses that override the common or custom data change this payload without overriding
     * this method.
     */
    open fun getReportData(): Map<String, List<Map<String, Any>>> {
        return mapOf(
            "report_list" to listOf(
                mapOf(
                    "log_id" to getLogId(),
                    "common_data" to getCommonData(),
                    "custom_data" to getCustomData()
                )
            )
        )
    }

    // log数据上报
    fun report() {
        // Any Throwable from building the data or from sending it is caught and logged under the
        // subclass tag instead of propagating.
        try {
            OfflineReportUtil.report(JsonObject(getReportData()))
        } catch (e: Throwable) {
            AppLog.printStackTrace(getLogTag(), "Serialization fails.", e)
        }
    }
}
