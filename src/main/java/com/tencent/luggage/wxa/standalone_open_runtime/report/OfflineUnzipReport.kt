/*
 * Formats one offline record under log id 37678. getCustomData writes 17 comma-separated columns:
 * first the values inherited from ReportBase, then this record's status, timings, code, uuid,
 * library name, message and host package. It then Base64-encodes the UTF-8 bytes of that line.
 * Every constructor value has a default, so a partly filled instance still produces all 17
 * columns.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.report

import java.util.Base64

class OfflineUnzipReport(
    private val unzipStatus: Int = 0,    //  是否解压成功
    private val totalCostTimeMs: Long = 0L, //  总耗时
    private val soLibName: String = "",     //  当前解压的 so 包名
    private val errorCode: Int = 0,     //  解压码
    private val errorMsg: String = "",  //  解压错误信息
    private val uuid: String = "",
    private val soCostTimeMs: Long = 0L,     //  当前解压 so 耗时
    private val hostPkgName: String = "",    //  上层包名
) : ReportBase() {
    override fun getLogId(): Int = 37678

    override fun getLogTag(): String = "OfflineKVRport_Unzip7zSo_37678"

    override fun getCustomData(): String {
        val base64Encoder = Base64.getEncoder()
        val customString = buildString {
            append(brand).append(',')
            append(device).append(',')
            append(osName).append(',')
            append(sdkVersion).append(',')
            append(appVersionName).append(',')
            append(fixedVersion).append(',')
            append(appId)
            // This comma and the next one leave column 8 empty between appId and unzipStatus.
            append(',')
            append(',')
            append(unzipStatus).append(',')
            append(totalCostTimeMs).append(',')
            // Another empty column, number 11, separates totalCostTimeMs from errorCode.
            append(',')
            append(errorCode).append(',')
            // UUID
            append(uuid).append(',')
            //  other info
            append(soLibName)
            // soLibName and soCostTimeMs sit in columns 14 and 15, ahead of errorMsg and
            // hostPkgName in 16 and 17.
            append(',')
            append(soCostTimeMs).append(',')
            append(errorMsg).append(',')
            append(hostPkgName)
        }
        val outBytesData = customString.toByteArray()
        return base64Encoder.encodeToString(outBytesData)
    }
}
