/*
 * Builds one offline report record for the mini-game launch and loading flow. The constructor
 * fields hold the action, cost time, error code, loading flag and error message. customData joins
 * them with device, host and SDK fields into a comma-separated line, logs that line, and returns
 * it Base64-encoded from UTF-8 bytes.
 */
package com.tencent.wagameglobal

import android.util.Base64
import android.util.Log

import com.tencent.minigame.wrapper.extendcommon.report.AbstractOfflineReportStruct
import com.tencent.minigame.wrapper.extendcommon.report.ReportConfig

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class MinigameLaunchLoadingReport(
    val actionId: Action = Action.LOADING_SHOW,
    val costTimeMs: Long = 0,
    val errorCode: Int = 0,
    val showLoading: Boolean? = null,
    val errorMsg: String? = null
) : AbstractOfflineReportStruct() {

    /**
     * The record carries each Action's explicit id rather than its ordinal, so reordering the
     * entries does not change the reported numbers.
     */
    enum class Action(val id: Int) {
        LOADING_SHOW(1),
        LAUNCH_SUCCESS(2),
        LAUNCH_FAIL(3),
        PAGE_TIMEOUT(4),
        PAGE_CLOSE_NORMAL(5),
        LAUNCH_START(6)
    }

    override val logTAG: String = "MinigameLaunchLoadingReport"

    override val customData: String get() {
        // Package name and device id are joined with no separator in between.
        val userId = hostPackageName + deviceId
        // A cost of 0 becomes an empty field rather than "0", so a real zero cost looks the same
        // as an absent one; 1520 becomes "1520".
        val costStr = if (costTimeMs == 0L) "" else costTimeMs.toString()
        val codeStr = if (errorCode == 0) "" else errorCode.toString()

        val userInfoWid = MiniGameApi.getTdiUserId()
        val gamemgrVersion = MiniGameApi.getMiniGameCoreVersion()
        val oisdkVersion = MiniGameApi.getSDKVersion()
        // true gives "1", false gives "0", and null gives an empty field.
        val showLoadingStr = showLoading?.let { if (it) "1" else "0" } ?: ""
        // URL-encoding turns commas in the message into %2C and spaces into "+", so a message
        // cannot add extra columns to the record.
        val errorMsgStr = if (!errorMsg.isNullOrEmpty()) {
            URLEncoder.encode(errorMsg, StandardCharsets.UTF_8)
        } else {
            ""
        }

        // Columns are positional, 18 in all, with action id as the 12th and the error message
        // last; changing the order changes their meaning for whatever parses the record.
        val rawReport = "$deviceModel,$deviceBrand,$osName,$osVersion,$osApiVersion,$networkType," +
                "${ReportConfig.getDfmSdkVersion()},$hostAppId,$hostPackageName,$userId,$userInfoWid," +
                "${actionId.id},$costStr,$codeStr,$gamemgrVersion,$oisdkVersion,$showLoadingStr,$errorMsgStr"

        Log.d(logTAG, "上报原始数据: $rawReport")
        // NO_WRAP keeps the encoded record on a single line with no inserted line breaks.
        return Base64.encodeToString(rawReport.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }

    override val logId: Int = 37973
}
