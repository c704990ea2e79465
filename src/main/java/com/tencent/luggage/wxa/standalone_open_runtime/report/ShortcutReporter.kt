/*
 * Builds and sends one DeviceReport record per shortcut-menu, switch or permission-tip event. Each
 * public method first calls createReport to fill the device, app and network fields. It then sets
 * its own scene, UI area, position and action codes, plus optional extern-info JSON, stamps the
 * report time and calls report(). Any Exception thrown while building or sending is caught and
 * logged under the ShortcutReportHelper tag, so callers are not interrupted by it.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.report

import android.content.Context
import android.os.Build
import com.tencent.luggage.wxa.report.DeviceReport
import com.tencent.luggage.wxa.util.AppLog
import java.net.URLEncoder
import java.util.Locale
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object ShortcutReporter {

    /**
     * 打开菜单上报
     */
    fun reportMenuPopupExpose(
        context: Context,
        wxappid: String,
        appVersion: Long,
        appState: Int,
        sessionId: String,
        hostAppId: String?,
        libVersion: String,
        screenStatus: String
    ) {
        try {
            val report = createReport(context, wxappid, appVersion, appState, sessionId, hostAppId, libVersion)
            // Scene 101100 and UI area 10110001 are shared by all the menu events; position 0 with
            // action 1 marks this one, and it attaches no extern info.
            report.sceneId(101100L)
            report.uiArea(10110001L)
            report.positionId(0L)
            report.actionId(1L)
            report.ssid(1)
            report.status(screenStatus)
            report.reportTimeNow()
            report.report()
            AppLog.debug("ShortcutReportHelper", "reportMenuPopupExpose: ${report.describe()}")
        } catch (e: Exception) {
            AppLog.error("ShortcutReportHelper", "reportMenuPopupExpose failed", e)
        }
    }

    /**
     * 菜单项点击上报
     */
    fun reportMenuItemClick(
        context: Context,
        wxappid: String,
        appVersion: Long,
        appState: Int,
        sessionId: String,
        hostAppId: String?,
        libVersion: String,
        menuObject: String,
        objectId: Int,
        position: Int,
        stayTime: Long,
        screenStatus: String
    ) {
        try {
            // For example, objectId 3, position 2 and stayTime 1500 give
            // {"ObjectID":3,"pos":2,"stay_time":1500}.
            val externInfo = buildExternInfo(
                mutableMapOf(
                    "ObjectID" to objectId,
                    "pos" to position,
                    "stay_time" to stayTime
                )
            )
            val report = createReport(context, wxappid, appVersion, appState, sessionId, hostAppId, libVersion)
            report.sceneId(101100L)
            report.uiArea(10110001L)
            // Position 1, action 2 and the menuObject set as object distinguish a click from the
            // expose and close events of the same scene.
            report.positionId(1L)
            report.actionId(2L)
            report.`object`(menuObject)
            report.ssid(1)
            report.status(screenStatus)
            report.externInfo(externInfo)
            report.reportTimeNow()
            report.report()
            AppLog.debug("ShortcutReportHelper", "reportMenuItemClick: ${report.describe()}")
        } catch (e: Exception) {
            AppLog.error("ShortcutReportHelper", "reportMenuItemClick failed", e)
        }
    }

    /**
     * 开关切换状态上报
     * ssid 传 10000，其余参数使用空字符串/默认 0
     */
    @JvmStatic
    fun reportMMKVSwitch(
        context: Context,
        hostAppId: String?,
        externMap: Map<String, Any?>
    ) {
        try {
            // externMap is passed through unchanged; an empty map yields an empty extern-info
            // string.
            val externInfo = buildExternInfo(externMap)
            // The app-specific fields are blank or zero, and the empty libVersion makes
            // createReport skip publicLibVersion.
            val report = createReport(
                context = context,
                wxappid = "",
                appVersion = 0L,
                appState = 0,
                sessionId = "",
                hostAppId = hostAppId,
                libVersion = ""
            )
            report.sceneId(101100L)
            report.uiArea(10110001L)
            report.positionId(0L)
            report.actionId(7L)
            // ssid is 10000 here versus 1 in the menu events, and no status is set.
            report.ssid(10000)
            report.externInfo(externInfo)
            report.reportTimeNow()
            report.report()
            AppLog.debug("ShortcutReportHelper", "reportMMKVSwitch: ${report.describe()}")
        } catch (e: Exception) {
            AppLog.error("ShortcutReportHelper", "reportMMKVSwitch failed", e)
        }
    }

    /**
     * 菜单关闭上报
     */
    fun reportMenuPopupClose(
        context: Context,
        wxappid: String,
        appVersion: Long,
        appState: Int,
        sessionId: String,
        hostAppId: String?,
        libVersion: String,
        stayTime: Long,
        screenStatus: String
    ) {
        try {
            val externInfo = buildExternInfo(mapOf("stay_time" to stayTime))
            val report = createReport(context, wxappid, appVersion, appState, sessionId, hostAppId, libVersion)
            report.sceneId(101100L)
            report.uiArea(10110001L)
            report.positionId(0L)
            // Position 0 with action 7 is the same pair reportMMKVSwitch uses; here ssid 1 and the
            // screen status set the records apart.
            report.actionId(7L)
            report.ssid(1)
            report.status(screenStatus)
            report.externInfo(externInfo)
            report.reportTimeNow()
            report.report()
            AppLog.debug("ShortcutReportHelper", "reportMenuPopupClose: ${report.describe()}")
        } catch (e: Exception) {
            AppLog.error("ShortcutReportHelper", "reportMenuPopupClose failed", e)
        }
    }

    /**
     * 无权限提示 Popup 展示上报
     */
    fun reportNoPermissionTipExpose(
        context: Context,
        wxappid: String,
        appVersion: Long,
        appState: Int,
        sessionId: String,
        hostAppId: String?,
        libVersion: String
    ) {
        try {
            val report = createReport(context, wxappid, appVersion, appState, sessionId, hostAppId, libVersion)
            // Scene 101101 and UI area 10110102 are shared by the three no-permission tip events,
            // which differ only by action: 1 here, 2 for go-settings, 7 for deny; none of them
            // sets ssid or status.
            report.sceneId(101101L)
            report.uiArea(10110102L)
            report.positionId(0L)
            report.actionId(1L)
            report.reportTimeNow()
            report.report()
            AppLog.debug("ShortcutReportHelper", "reportNoPermissionTipExpose: ${report.describe()}")
        } catch (e: Exception) {
            AppLog.error("ShortcutReportHelper", "reportNoPermissionTipExpose failed", e)
        }
    }

    /**
     * 无权限提示 - 前往设置上报
     */
    fun reportNoPermissionTipGoSettings(
        context: Context,
        wxappid: String,
        appVersion: Long,
        appState: Int,
        sessionId: String,
        hostAppId: String?,
        libVersion: String,
        stayTime: Long
    ) {
        try {
            val externInfo = buildExternInfo(mapOf("stay_time" to stayTime))
            val report = createReport(context, wxappid, appVersion, appState, sessionId, hostAppId, libVersion)
            report.sceneId(101101L)
            report.uiArea(10110102L)
            report.positionId(0L)
            report.actionId(2L)
            report.externInfo(externInfo)
            report.reportTimeNow()
            report.report()
            AppLog.debug("ShortcutReportHelper", "reportNoPermissionTipGoSettings: ${report.describe()}")
        } catch (e: Exception) {
            AppLog.error("ShortcutReportHelper", "reportNoPermissionTipGoSettings failed", e)
        }
    }

    /**
     * 无权限提示 - 拒绝上报
     */
    fun reportNoPermissionTipDeny(
        context: Context,
        wxappid: String,
        appVersion: Long,
        appState: Int,
        sessionId: String,
        hostAppId: String?,
        libVersion: String,
        stayTime: Long
    ) {
        try {
            val externInfo = buildExternInfo(mapOf("stay_time" to stayTime))
            val report = createReport(context, wxappid, appVersion, appState, sessionId, hostAppId, libVersion)
            report.sceneId(101101L)
            report.uiArea(10110102L)
            report.positionId(0L)
            report.actionId(7L)
            report.externInfo(externInfo)
            report.reportTimeNow()
            report.report()
            AppLog.debug("ShortcutReportHelper", "reportNoPermissionTipDeny: ${report.describe()}")
        } catch (e: Exception) {
            AppLog.error("ShortcutReportHelper", "reportNoPermissionTipDeny failed", e)
        }
    }

    /**
     * 授权成功提示展示上报
     */
    fun reportSuccessTipExpose(
        context: Context,
        wxappid: String,
        appVersion: Long,
        appState: Int,
        sessionId: String,
        hostAppId: String?,
        libVersion: String,
        screenStatus: String,
        stayTime: Long
    ) {
        try {
            val externInfo = buildExternInfo(mapOf("stay_time" to stayTime))
            val report = createReport(context, wxappid, appVersion, appState, sessionId, hostAppId, libVersion)
            report.sceneId(101101L)
            report.uiArea(10110103L)
            report.positionId(0L)
            report.actionId(1L)
            // Only this event sets sourceId, using the value the menu events pass as uiArea. It
            // also uses UI area 10110103 rather than the tip's 10110102.
            report.sourceId(10110001L)
            report.status(screenStatus)
            report.externInfo(externInfo)
            report.reportTimeNow()
            report.report()
            AppLog.debug("ShortcutReportHelper", "reportSuccessTipExpose: ${report.describe()}")
        } catch (e: Exception) {
            AppLog.error("ShortcutReportHelper", "reportSuccessTipExpose failed", e)
        }
    }

    /**
     * Fills the fields common to every event; context is used only for the network type lookup.
     */
    private fun createReport(
        context: Context,
        wxappid: String,
        appVersion: Long,
        appState: Int,
        sessionId: String,
        hostAppId: String?,
        libVersion: String
    ): DeviceReport {
        val report = DeviceReport()
        val model = Build.MODEL ?: ""
        val brand = Build.BRAND ?: ""
        val language = Locale.getDefault().language ?: ""
        report.deviceModel(model)
        report.deviceBrand(brand)
        report.osVersion(Build.VERSION.SDK_INT.toString())
        report.languageVersion(language)
        // Start and end are both stamped at creation, while each caller stamps the report time
        // separately just before sending.
        report.startTimeNow()
        report.endTimeNow()
        report.wxAppId(wxappid)
        report.appVersion(appVersion)
        report.appState(appState)
        report.networkType(NetworkTypeHelper.getNetworkType2(context))
        report.sessionId(sessionId)
        // A null hostAppId leaves the field unset instead of sending an empty value.
        if (hostAppId != null) {
            report.hostAppId(hostAppId)
        }
        if (libVersion.isNotEmpty()) {
            // URLEncoder encodes spaces as "+", which is turned into %20: "2.1 beta" becomes
            // "2.1%20beta". A literal "+" in the input is already %2B, so the replace does not
            // touch it.
            val encoded = URLEncoder.encode(libVersion, "UTF-8").replace("+", "%20")
            report.publicLibVersion(encoded)
        }
        report.classId(101L)
        return report
    }

    /**
     * Returns an empty string for an empty map. It also returns an empty string when JSONObject
     * rejects a value, such as a NaN or infinite double; that failure is logged, not thrown.
     */
    private fun buildExternInfo(map: Map<String, Any?>): String {
        return if (map.isEmpty()) {
            ""
        } else {
            try {
                val jsonObject = JSONObject()
                // put with a null value removes the key, so a map holding only "a" to null yields
                // "{}" rather than an empty string.
                map.forEach { (key, value) ->
                    jsonObject.put(key, value)
                }
                jsonObject.toString()
            } catch (e: Exception) {
                AppLog.error("ShortcutReportHelper", "buildExternInfo failed", e)
                ""
            }
        }
    }
}
