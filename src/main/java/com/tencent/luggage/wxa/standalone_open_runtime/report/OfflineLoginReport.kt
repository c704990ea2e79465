/*
 * Formats one offline login record under log id 37397. getCustomData lays out 15 comma-separated
 * columns, mixing values inherited from ReportBase (brand through fixedVersion, extraInfo, appId)
 * with this record's cost, message, uuid, code, ilinkAppId and scene. It then Base64-encodes the
 * UTF-8 bytes of that line.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.report

import java.util.Base64

class OfflineLoginReport(
    private val costTimeMs: UInt,
    private val errCode: Int,       //  登录错误码
    private val errorMsg: String,   //  登录失败错误信息
    private val uuid: String,
    private val ilinkAppId: String, //  iLink 上层用户 AppId
    private val scene: Int,         //  登录场景
) : ReportBase() {

    override fun getLogId(): Int {
        return 37397
    }

    override fun getLogTag(): String {
        return "OfflineKVRport_Login_37397"
    }

    override fun getCustomData(): String {
        val base64Encoder = Base64.getEncoder()
        return buildString {
            append(brand).append(',')
            append(device).append(',')
            append(osName).append(',')
            append(sdkVersion).append(',')
            append(appVersionName).append(',')
            append(fixedVersion).append(',')
            // costTimeMs is a UInt and is appended as unsigned decimal text.
            append(costTimeMs).append(',')
            // A second comma with no value leaves column 8 empty, so errorMsg lands in column 9.
            append(',')
            append(errorMsg).append(',')
            append(uuid).append(',')
            append(extraInfo).append(',')
            append(errCode).append(',')
            append(appId)
            append(',')
            append(ilinkAppId).append(',')
            append(scene)
        }.toByteArray().let { base64Encoder.encodeToString(it) }
    }
}
