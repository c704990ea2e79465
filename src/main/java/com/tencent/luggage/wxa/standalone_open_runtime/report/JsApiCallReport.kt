/*
 * Holds one JS-API call report event and turns its fourteen values into the comma-separated line
 * that toLogString returns under report id 10053. Fields start from the constructor defaults,
 * where appState is 1 rather than 0, and the setters change them in place, so the object is
 * mutable and its hash changes with every set. equals and hashCode both cover all fourteen fields,
 * and toString gives a labelled form for logging. The column order in toLogString is what readers
 * of the line depend on, so it must not change.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.report

import com.tencent.luggage.wxa.db.UinFormatter
import com.tencent.luggage.wxa.report.BaseReportEvent
import org.apache.commons.lang.StringUtils

/**
 * JS-API 调用 log 上报
 */
class JsApiCallReport(
    private var hostAppId: String? = null,
    private var wxaAppId: String? = null,
    private var pagePath: String? = null,
    private var scene: Int = 0,
    private var sceneNote: String? = null,
    private var appState: Int = 1,
    private var appVersion: Int = 0,
    private var functionName: String? = null,
    private var result: Int = 0,
    private var permissionValue: Int = 0,
    private var errorCode: Int = 0,
    private var errMsg: String? = null,
    private var iLinkUIN: Long = 0,
    private var sdkVersion: Int = 0,
) : BaseReportEvent() {
    /**
     * Each setter overwrites one field without checks; a null string is kept and later written as
     * an empty column.
     */
    fun setScene(scene: Int) {
        this.scene = scene
    }

    fun setILinkUIN(iLinkUIN: Long) {
        this.iLinkUIN = iLinkUIN
    }

    fun setHostAppId(hostAppId: String?) {
        this.hostAppId = hostAppId
    }

    fun setAppState(appState: Int) {
        this.appState = appState
    }

    fun setWxaAppId(wxaAppId: String?) {
        this.wxaAppId = wxaAppId
    }

    fun setAppVersion(appVersion: Int) {
        this.appVersion = appVersion
    }

    fun setPagePath(pagePath: String?) {
        this.pagePath = pagePath
    }

    fun setResult(result: Int) {
        this.result = result
    }

    fun setSceneNote(sceneNote: String?) {
        this.sceneNote = sceneNote
    }

    fun setPermissionValue(permissionValue: Int) {
        this.permissionValue = permissionValue
    }

    fun setFunctionName(functionName: String?) {
        this.functionName = functionName
    }

    fun setErrorCode(errorCode: Int) {
        this.errorCode = errorCode
    }

    fun setErrMsg(errMsg: String?) {
        this.errMsg = errMsg
    }

    fun setSdkVersion(sdkVersion: Int) {
        this.sdkVersion = sdkVersion
    }

    /**
     * toString repeats this number in its label, so a change here must be made there too.
     */
    override fun getReportId(): Int {
        return 10053
    }

    /**
     * Joins fourteen columns in this fixed order with commas; a null pagePath, sceneNote,
     * functionName or errMsg becomes an empty column, and iLinkUIN goes through UinFormatter.
     * Example: hostAppId "h", wxaAppId "w", pagePath null, scene 1001, sceneNote null, defaults
     * elsewhere and sdkVersion 3 gives "h,w,,1001,,1,0,,0,0,0,,<formatted uin>,3". A comma inside
     * errMsg or another string is not escaped, so it adds a column.
     */
    override fun toLogString(): String {
        // 字段顺序不能修改
        return StringUtils.join(
            arrayOf(
                hostAppId,
                wxaAppId,
                pagePath,
                scene.toString(),
                sceneNote,
                appState.toString(),
                appVersion.toString(),
                functionName,
                result.toString(),
                permissionValue.toString(),
                errorCode.toString(),
                errMsg,
                UinFormatter.format(iLinkUIN),
                sdkVersion.toString()
            ), ","
        )
    }

    /**
     * Compares all fourteen fields; a new field must be added here and in hashCode together.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JsApiCallReport) return false

        if (hostAppId != other.hostAppId) return false
        if (wxaAppId != other.wxaAppId) return false
        if (pagePath != other.pagePath) return false
        if (scene != other.scene) return false
        if (sceneNote != other.sceneNote) return false
        if (appState != other.appState) return false
        if (appVersion != other.appVersion) return false
        if (functionName != other.functionName) return false
        if (result != other.result) return false
        if (permissionValue != other.permissionValue) return false
        if (errorCode != other.errorCode) return false
        if (errMsg != other.errMsg) return false
        if (iLinkUIN != other.iLinkUIN) return false
        if (sdkVersion != other.sdkVersion) return false

        return true
    }

    /**
     * The accumulator is named result1 because result is already a field of this class.
     */
    override fun hashCode(): Int {
        var result1: Int = hostAppId?.hashCode() ?: 0
        result1 = 31 * result1 + (wxaAppId?.hashCode() ?: 0)
        result1 = 31 * result1 + (pagePath?.hashCode() ?: 0)
        result1 = 31 * result1 + scene.hashCode()
        result1 = 31 * result1 + (sceneNote?.hashCode() ?: 0)
        result1 = 31 * result1 + appState.hashCode()
        result1 = 31 * result1 + appVersion.hashCode()
        result1 = 31 * result1 + (functionName?.hashCode() ?: 0)
        // This reads the result field, not the accumulator, keeping the same field order as
        // equals.
        result1 = 31 * result1 + result.hashCode()
        result1 = 31 * result1 + permissionValue.hashCode()
        result1 = 31 * result1 + errorCode.hashCode()
        result1 = 31 * result1 + (errMsg?.hashCode() ?: 0)
        result1 = 31 * result1 + iLinkUIN.hashCode()
        result1 = 31 * result1 + sdkVersion.hashCode()
        return result1
    }

    /**
     * Unlike toLogString, this prints iLinkUIN unformatted and a null string as "null".
     */
    override fun toString(): String {
        return "KVReport_CALL_JSAPI_10053" +
                "(hostAppId=" + hostAppId +
                ", wxaAppId=" + wxaAppId +
                ", pagePath=" + pagePath +
                ", scene=" + scene +
                ", sceneNote=" + sceneNote +
                ", appState=" + appState +
                ", appVersion=" + appVersion +
                ", functionName=" + functionName +
                ", result=" + result +
                ", permissionValue=" + permissionValue +
                ", errorCode=" + errorCode +
                ", errMsg=" + errMsg +
                ", iLinkUIN=" + iLinkUIN +
                ", sdkVersion=" + sdkVersion +
                ")"
    }
}
