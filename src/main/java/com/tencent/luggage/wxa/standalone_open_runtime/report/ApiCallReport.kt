/*
 * Holds one API-call report event and turns its eight values into the comma-separated line that
 * toLogString returns under report id 10055. Values come from the constructor defaults or from the
 * setters, which change the object in place. equals and hashCode cover every field, so a report
 * whose fields change after it is put in a hash-based collection can no longer be found there.
 * toString gives a labelled form of the same values for logging.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.report

import com.tencent.luggage.wxa.db.UinFormatter
import com.tencent.luggage.wxa.report.BaseReportEvent
import org.apache.commons.lang.StringUtils

/**
 *  api调用上报
 */
class ApiCallReport(
    private var hostAppId: String? = null,
    private var wxaAppId: String? = null,
    private var appState: Int = 0,
    private var apiName: String? = null,
    private var isSuccess: Int = 0,
    private var pkgName: String? = null,
    private var iLinkUIN: Long = 0,
    private var sdkVersion: Int = 0,
) : BaseReportEvent() {
    /**
     * Each setter overwrites one field without checks; a null string is kept and later becomes an
     * empty column in toLogString.
     */
    fun setHostAppId(hostAppId: String?) {
        this.hostAppId = hostAppId
    }

    fun setWxaAppId(wxaAppId: String?) {
        this.wxaAppId = wxaAppId
    }

    fun setAppState(appState: Int) {
        this.appState = appState
    }

    fun setApiName(apiName: String?) {
        this.apiName = apiName
    }

    fun setIsSuccess(isSuccess: Int) {
        this.isSuccess = isSuccess
    }

    fun setPkgName(pkgName: String?) {
        this.pkgName = pkgName
    }

    fun setILinkUIN(iLinkUIN: Long) {
        this.iLinkUIN = iLinkUIN
    }

    fun setSdkVersion(sdkVersion: Int) {
        this.sdkVersion = sdkVersion
    }

    /**
     * toString repeats this number in its label, so keep the two in step.
     */
    override fun getReportId(): Int {
        return 10055
    }

    /**
     * Columns are joined in this fixed order, with a null element written as an empty column and
     * iLinkUIN passed through UinFormatter. Example: "h", null, 1, "login", 1, null, uin, 3 gives
     * "h,,1,login,1,,<formatted uin>,3".
     */
    override fun toLogString(): String {
        // 字段顺序不能修改
        return StringUtils.join(
            arrayOf(
                hostAppId,
                wxaAppId,
                appState.toString(),
                apiName,
                isSuccess.toString(),
                pkgName,
                UinFormatter.format(iLinkUIN),
                sdkVersion.toString()
            ), ","
        )
    }

    /**
     * Compares all eight fields; a new field must be added here and in hashCode together.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiCallReport) return false

        if (hostAppId != other.hostAppId) return false
        if (wxaAppId != other.wxaAppId) return false
        if (appState != other.appState) return false
        if (apiName != other.apiName) return false
        if (isSuccess != other.isSuccess) return false
        if (pkgName != other.pkgName) return false
        if (iLinkUIN != other.iLinkUIN) return false
        if (sdkVersion != other.sdkVersion) return false

        return true
    }

    /**
     * Folds the same fields in the same order as equals with multiplier 31, using 0 for a null
     * string, so equal reports hash equally.
     */
    override fun hashCode(): Int {
        var result: Int = hostAppId?.hashCode() ?: 0
        result = 31 * result + (wxaAppId?.hashCode() ?: 0)
        result = 31 * result + appState.hashCode()
        result = 31 * result + (apiName?.hashCode() ?: 0)
        result = 31 * result + isSuccess.hashCode()
        result = 31 * result + (pkgName?.hashCode() ?: 0)
        result = 31 * result + iLinkUIN.hashCode()
        result = 31 * result + sdkVersion.hashCode()
        return result
    }

    /**
     * Unlike toLogString, this prints iLinkUIN unformatted and a null string as "null".
     */
    override fun toString(): String {
        return "KVReport_CALL_API_10055" +
                "(hostAppId=" + hostAppId +
                ", wxaAppId=" + wxaAppId +
                ", appState=" + appState +
                ", apiName=" + apiName +
                ", isSuccess=" + isSuccess +
                ", pkgName=" + pkgName +
                ", iLinkUIN=" + iLinkUIN +
                ", sdkVersion=" + sdkVersion +
                ")"
    }
}
