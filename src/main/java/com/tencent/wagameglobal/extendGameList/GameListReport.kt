/*
 * Builds one CSV report row for game list events: exposure, start clicks, launch results and
 * exits. The constructor fields pick the action, UI area and position. customData assembles the
 * row each time it is read, adding a timestamp, a JSON payload, the host time zone and the SDK
 * versions.
 */
package com.tencent.wagameglobal.extendGameList

import android.util.Log
import com.tencent.wxa.extendbase.report.AbstractInternalReportStruct
import java.util.TimeZone
import kotlin.math.abs
import org.json.JSONException
import org.json.JSONObject

/**
 * 游戏列表数据上报（logId 10224），整行按 CSV 格式拼接。
 *
 * `client_version`：取 `MiniGameApiProvider.get()?.getMiniGameCoreVersion()`；`sdk_version`：取 `MiniGameApiProvider.get()?.getSDKVersion()`。
 */
class GameListReport(
    val actionId: Action = Action.EXPOSE,
    val uiArea: UiArea = UiArea.PAGE_GLOBAL,
    val positionId: Long = POSITION_ID_EXPOSE,
    val loadStatus: Int = -1,
    val errorCode: Int = 0,
    val gameAppId: String = "",
    val page: Int = 0,
    val isSuccess: Int = -1,
    val subErrorCode: Int = 0,
    val errorMessage: String = "",
) : AbstractInternalReportStruct() {

    /** 动作类型：1=曝光，2=点击开始，6=启动结果，7=退出 */
    enum class Action(val id: Int) {
        EXPOSE(1),
        CLICK_START(2),
        LAUNCH_RESULT(6),
        EXIT(7),
    }

    /** 点击区域，对应 CSV 第 7 个字段 ui_id */
    enum class UiArea(val id: Long) {
        PAGE_GLOBAL(10110500L),
        BANNER(10110501L),
        RECENT(10110502L),
        GAMES(10110503L),
    }

    override val logId: Int = 10224

    override val logTAG: String = "GameListReport"

    @get:Throws(JSONException::class)
    override val customData: String get() {
        val ui = uiArea.id
        // Epoch seconds, taken each time customData is read, so two reads of the same report can
        // differ.
        val tm = System.currentTimeMillis() / 1000

        // A page of 0 leaves the page column empty, while page 3 writes 3.
        val finalPage = if (page == 0) "" else page.toString()
        val customPayload = JSONObject().apply {
            // The default of -1 leaves load_status out of the payload.
            if (loadStatus >= 0) {
                put("load_status", loadStatus)
            }
            // Only launch-result rows carry is_success. The error fields are added only when it is
            // 0, so the default of -1 gives {"is_success":-1}.
            if (actionId == Action.LAUNCH_RESULT) {
                put("is_success", isSuccess)
                if (isSuccess == 0) {
                    put("error_code", errorCode)
                    put("sub_error_code", subErrorCode)
                    put("error_message", errorMessage)
                }
            }
        }.toString().let { sanitizeForCsvField(it) }
        val hostTimezone = formatGmtOffset(TimeZone.getDefault())
        // A null provider yields empty version columns rather than failing.
        val clientVersion = MiniGameApiProvider.get()?.getMiniGameCoreVersion() ?: ""
        val sdkVersion = MiniGameApiProvider.get()?.getSDKVersion() ?: ""

        // 按 CSV 列序拼接整行
        val eventDataStr = "$gameAppId,$networkType,0,0,$CLASS_ID,$SCENE_ID,$ui,$positionId,${actionId.id},,,0,,0,,$tm,$finalPage," +
            "$customPayload,,$hostAppId,$hostTimezone," +
            "$clientVersion,$sdkVersion,$hostPackageName"

        Log.d(logTAG, "上报原始数据: $eventDataStr")
        return eventDataStr
    }

    companion object {
        const val POSITION_ID_EXPOSE = 0L
        const val POSITION_ID_LAUNCH_CLICK = 1L

        const val CLASS_ID = 101L

        /** CSV 中的 scene_id */
        const val SCENE_ID = 101105L

        /**
         * [TimeZone.getRawOffset] 单位为毫秒；换为小时与分钟，如 GMT+1、GMT+5:30、GMT-9。
         */
        internal fun formatGmtOffset(tz: TimeZone): String {
            // For a raw offset of 19800000 ms this gives 330 minutes, sign +, 5 hours and 30
            // minutes, so GMT+5:30. An offset of -32400000 gives -540 minutes and GMT-9. Daylight
            // saving is not reflected because rawOffset is used.
            val offsetMinutes = tz.rawOffset / 60000
            val sign = if (offsetMinutes >= 0) "+" else "-"
            val abs = abs(offsetMinutes)
            val hours = abs / 60
            val minutes = abs % 60
            return if (minutes == 0) {
                "GMT$sign$hours"
            } else {
                "GMT$sign$hours:${minutes.toString().padStart(2, '0')}"
            }
        }

        /**
         * custom_data 等字段参与整行拼接并写入 CSV；若内含 CSV 特殊字符则替换为空格。
         */
        private fun sanitizeForCsvField(value: String): String =
            value.replace(',', ' ').replace('\r', ' ').replace('\n', ' ')
    }
}
