/*
 * Holds one JS API call record of 22 values and renders it for the report pipeline inherited from
 * BaseReportEvent. Each value enters through a constructor parameter with a neutral default and is
 * copied into a private mutable field. Its setter can replace it later, so a caller may build the
 * record in one call or fill it step by step. toLogString flattens the fields into one
 * comma-separated line under report id 13542, and shouldReport adds no filtering of its own.
 * equals, hashCode and toString cover the same 22 fields, so two records holding equal values
 * compare equal.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.report

import com.tencent.luggage.wxa.report.BaseReportEvent
import org.apache.commons.lang.StringUtils

/**
 * Constructor parameters are not properties. Each one only seeds the private var of the same name
 * declared below, and the parameter order is the column order that toLogString emits.
 */
class JsApiCallReport2(
    scene: Int = 0,
    sceneNote: String? = null,
    wxaAppid: String? = null,
    appVersion: Int = 0,
    appState: Int = 0,
    pagePath: String? = null,
    networkType: String? = null,
    functionName: String? = null,
    keyParam: String? = null,
    result: Int = 0,
    permissionValue: Int = 0,
    errorCode: Int = 0,
    costTime: Long = 0L,
    errorMsg: Int = 0,
    errorMsgStr: String? = null,
    usedState: Int = 0,
    prescene: Int = 0,
    presceneNote: String? = null,
    appType: Int = 0,
    keyResult: String? = null,
    keyRequest: String? = null,
    instanceId: String? = null
) : BaseReportEvent() {

    /**
     * Fields are declared in a different order from the constructor and the log line. The output
     * order is fixed only by the array in toLogString, so moving a declaration changes nothing
     * that gets reported.
     */
    private var scene = scene

    fun setScene(scene: Int) {
        this.scene = scene
    }

    private var prescene = prescene

    fun setPrescene(prescene: Int) {
        this.prescene = prescene
    }

    private var costTime = costTime

    fun setCostTime(costTime: Long) {
        this.costTime = costTime
    }

    private var sceneNote: String? = sceneNote

    fun setSceneNote(sceneNote: String?) {
        this.sceneNote = sceneNote
    }

    private var presceneNote: String? = presceneNote

    fun setPresceneNote(presceneNote: String?) {
        this.presceneNote = presceneNote
    }

    private var appVersion = appVersion

    fun setAppVersion(appVersion: Int) {
        this.appVersion = appVersion
    }

    private var wxaAppid: String? = wxaAppid

    fun setWxaAppid(wxaAppid: String?) {
        this.wxaAppid = wxaAppid
    }

    private var appType = appType

    fun setAppType(appType: Int) {
        this.appType = appType
    }

    private var appState = appState

    fun setAppState(appState: Int) {
        this.appState = appState
    }

    private var pagePath: String? = pagePath

    fun setPagePath(pagePath: String?) {
        this.pagePath = pagePath
    }

    private var result = result

    fun setResult(result: Int) {
        this.result = result
    }

    private var networkType: String? = networkType

    fun setNetworkType(networkType: String?) {
        this.networkType = networkType
    }

    private var permissionValue = permissionValue

    fun setPermissionValue(permissionValue: Int) {
        this.permissionValue = permissionValue
    }

    private var functionName: String? = functionName

    fun setFunctionName(functionName: String?) {
        this.functionName = functionName
    }

    private var keyParam: String? = keyParam

    fun setKeyParam(keyParam: String?) {
        this.keyParam = keyParam
    }

    private var keyResult: String? = keyResult

    fun setKeyResult(keyResult: String?) {
        this.keyResult = keyResult
    }

    private var errorCode = errorCode

    fun setErrorCode(errorCode: Int) {
        this.errorCode = errorCode
    }

    private var errorMsg = errorMsg

    fun setErrorMsg(errorMsg: Int) {
        this.errorMsg = errorMsg
    }

    private var usedState = usedState

    fun setUsedState(usedState: Int) {
        this.usedState = usedState
    }

    private var errorMsgStr: String? = errorMsgStr

    fun setErrorMsgStr(errorMsgStr: String?) {
        this.errorMsgStr = errorMsgStr
    }

    private var keyRequest: String? = keyRequest

    fun setKeyRequest(keyRequest: String?) {
        this.keyRequest = keyRequest
    }

    private var instanceId: String? = instanceId

    fun setInstanceId(instanceId: String?) {
        this.instanceId = instanceId
    }

    /**
     * Joins the 22 values with commas in constructor order, with numbers as decimal text.
     * StringUtils.join writes null strings as empty, so a record with only scene set to 1001
     * yields 1001,,,0,0,,,,,0,0,0,0,0,,0,0,,0,,, with 21 commas, and the column count stays 22.
     * Values are inserted as-is, so a comma inside a text value splits it into two columns.
     */
    override fun toLogString(): String {
        return StringUtils.join(
            arrayOf(
                scene.toString(),
                sceneNote,
                wxaAppid,
                appVersion.toString(),
                appState.toString(),
                pagePath,
                networkType,
                functionName,
                keyParam,
                result.toString(),
                permissionValue.toString(),
                errorCode.toString(),
                costTime.toString(),
                errorMsg.toString(),
                errorMsgStr,
                usedState.toString(),
                prescene.toString(),
                presceneNote,
                appType.toString(),
                keyResult,
                keyRequest,
                instanceId
            ), ","
        )
    }

    /**
     * Fixed report id that this line is filed under; toString echoes the same number in its label.
     */
    override fun getReportId(): Int {
        return 13542
    }

    /**
     * Returns true unconditionally, so this class adds no filtering of its own.
     */
    override fun shouldReport(): Boolean {
        return true
    }

    /**
     * Checks identity first, then compares field by field in constructor order and returns false
     * at the first difference. String fields use ==, so two nulls match and null never matches a
     * non-null value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is JsApiCallReport2)
            return false
        if (scene != other.scene)
            return false
        if (sceneNote != other.sceneNote)
            return false
        if (wxaAppid != other.wxaAppid)
            return false
        if (appVersion != other.appVersion)
            return false
        if (appState != other.appState)
            return false
        if (pagePath != other.pagePath)
            return false
        if (networkType != other.networkType)
            return false
        if (functionName != other.functionName)
            return false
        if (keyParam != other.keyParam)
            return false
        if (result != other.result)
            return false
        if (permissionValue != other.permissionValue)
            return false
        if (errorCode != other.errorCode)
            return false
        if (costTime != other.costTime)
            return false
        if (errorMsg != other.errorMsg)
            return false
        if (errorMsgStr != other.errorMsgStr)
            return false
        if (usedState != other.usedState)
            return false
        if (prescene != other.prescene)
            return false
        if (presceneNote != other.presceneNote)
            return false
        if (appType != other.appType)
            return false
        if (keyResult != other.keyResult)
            return false
        if (keyRequest != other.keyRequest)
            return false
        if (instanceId != other.instanceId)
            return false

        return true
    }

    /**
     * Uses a 31-multiplier fold over the same 22 fields that equals checks, with null strings
     * counted as 0, so equal records get equal hashes. Int overflow wraps silently. Because every
     * field has a setter, changing a record after it is placed in a hash-based set or map leaves
     * it filed under its old hash.
     */
    override fun hashCode(): Int {
        var result = scene.hashCode()
        result = 31 * result + (sceneNote?.hashCode() ?: 0)
        result = 31 * result + (wxaAppid?.hashCode() ?: 0)
        result = 31 * result + appVersion.hashCode()
        result = 31 * result + appState.hashCode()
        result = 31 * result + (pagePath?.hashCode() ?: 0)
        result = 31 * result + (networkType?.hashCode() ?: 0)
        result = 31 * result + (functionName?.hashCode() ?: 0)
        result = 31 * result + (keyParam?.hashCode() ?: 0)
        // this.result is the result field; a plain result here would be the running local hash,
        // which shadows the field.
        result = 31 * result + this.result.hashCode()
        result = 31 * result + permissionValue.hashCode()
        result = 31 * result + errorCode.hashCode()
        // Long.hashCode folds the high and low 32 bits with xor, so a costTime of 5 adds 5 just as
        // an Int would.
        result = 31 * result + costTime.hashCode()
        result = 31 * result + errorMsg.hashCode()
        result = 31 * result + (errorMsgStr?.hashCode() ?: 0)
        result = 31 * result + usedState.hashCode()
        result = 31 * result + prescene.hashCode()
        result = 31 * result + (presceneNote?.hashCode() ?: 0)
        result = 31 * result + appType.hashCode()
        result = 31 * result + (keyResult?.hashCode() ?: 0)
        result = 31 * result + (keyRequest?.hashCode() ?: 0)
        result = 31 * result + (instanceId?.hashCode() ?: 0)
        return result
    }

    /**
     * Debug text naming every field; unlike toLogString, it prints null as the word null.
     */
    override fun toString(): String {
        return "KVReport_CALL_JSAPI_13542(" +
                "scene=$scene, " +
                "sceneNote=$sceneNote, " +
                "wxaAppid=$wxaAppid, " +
                "appVersion=$appVersion, " +
                "appState=$appState, " +
                "pagePath=$pagePath, " +
                "networkType=$networkType, " +
                "functionName=$functionName, " +
                "keyParam=$keyParam, " +
                "result=$result, " +
                "permissionValue=$permissionValue, " +
                "errorCode=$errorCode, " +
                "costTime=$costTime, " +
                "errorMsg=$errorMsg, " +
                "errorMsgStr=$errorMsgStr, " +
                "usedState=$usedState, " +
                "prescene=$prescene, " +
                "presceneNote=$presceneNote, " +
                "appType=$appType, " +
                "keyResult=$keyResult, " +
                "keyRequest=$keyRequest, " +
                "instanceId=$instanceId" +
                ")"
    }

}
