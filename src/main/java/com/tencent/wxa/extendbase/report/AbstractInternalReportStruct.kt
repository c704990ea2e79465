/*
 * Gathers the common fields every internal report needs. Device model and brand, OS name, version
 * and API level, network type, host app id and package name are read again on each access.
 * Subclasses supply the log id, logcat tag and custom data string. report() sends the log id and
 * custom data through the SDK internal API and logs any failure instead of throwing it.
 */
package com.tencent.wxa.extendbase.report

import android.util.Log

import com.tencent.minigame.wrapper.extendcommon.report.NetworkTypeUtil
import com.tencent.minigame.wrapper.extendcommon.report.ReportConfig
import com.tencent.wxa.extendbase.WxaExtendBaseContxt

import org.json.JSONException

/**
 * 此类用于提供便捷的内部统一公共上报数据的集合，结构体包含各种上报所需的公共字段
 */
abstract class AbstractInternalReportStruct {

    public var extInfo = ""

    /**
     * 设备手机型号（如：Pixel 6）
     */
    val deviceModel: String
        get() = android.os.Build.MODEL

    /**
     * 设备品牌（如：Google/Xiaomi）
     */
    val deviceBrand: String
        get() = android.os.Build.BRAND

    /**
     * 操作系统：固定为android
     */
    val osName: String
        get() = "android"

    /**
     * 操作系统版本：如：android12.0
     */
    val osVersion: String
        get() = "android" + android.os.Build.VERSION.RELEASE

    /**
     * Android系统版本：如：31
     */
    val osApiVersion: Int
        get() = android.os.Build.VERSION.SDK_INT

    /**
     * 网络类型
     */
    val networkType: String
        get() = NetworkTypeUtil.getNetworkType()

    /**
     * 宿主 APPId
     */
    val hostAppId: String
        get() = ReportConfig.getHostAppId()

    /**
     * 宿主包名
     */
    val hostPackageName: String
        get() {
            // Returns an empty string when the report config holds no context.
            return ReportConfig.getContext()?.packageName ?: ""
        }

    /**
     * log id：某张 kv 表的具体 id
     */
    abstract val logId: Int

    /**
     * 在输出一些 logcat 的时候，打出的tag
     */
    abstract val logTAG: String

    /**
     * 自定义上报数据：不同的logId不同的kv打点
     */
    @get:Throws(JSONException::class)
    abstract val customData: String

    /**
     * kv打点上报，失败时只输出日志
     */
    fun report() {
        kotlin.runCatching {
            // customData is read inside runCatching, so a JSONException from a subclass getter is
            // caught here like a failure of the report call itself.
            WxaExtendBaseContxt.miniGameSdkInternalApi.reportInternal(logId, customData, false)
        }.run {
            // Only failures are logged; a successful report produces no output.
            exceptionOrNull()?.let { Log.e(this@AbstractInternalReportStruct.logTAG, "kvReport fail", it) }
        }
    }
}
