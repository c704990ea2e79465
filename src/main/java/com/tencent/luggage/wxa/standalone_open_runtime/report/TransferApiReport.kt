/*
 * Turns LuggageEvent JS API call events into report 10054 records. register subscribes a single
 * listener to EventHost for the whole process. Each event it receives goes to reportTransferEvent,
 * which builds a TransferApiReport from the event's call info and result plus values from
 * RuntimeInfo, then calls report() on it. toLogString flattens the seven fields into
 * comma-separated columns, and equals and hashCode cover the same seven fields.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.report

import com.tencent.luggage.opensdk.LuggageEvent
import com.tencent.luggage.opensdk.jsapi.AppBrandJsApiRequest
import com.tencent.luggage.wxa.codec.UinCodec
import com.tencent.luggage.wxa.lifecycle.EventHost
import com.tencent.luggage.wxa.report.BaseReportEvent
import com.tencent.luggage.wxaapi.internal.runtime.RuntimeInfo
import com.tencent.mm.sdk.event.IListener
import java.util.concurrent.atomic.AtomicBoolean
import org.apache.commons.lang.StringUtils

class TransferApiReport(
    // 外部开发者的AppId
    private var hostAppId: String? = null,
    // 小程序的AppId
    private var appId: String? = null,
    private var appState: Int = 0,
    // api 名字
    private var functionName: String? = null,
    private var errorCode: Int = 0,
    private var iLinkUIN: Long = 0L,
    private var sdkVersion: Int = 0
    ) : BaseReportEvent() {

    companion object {
        /**
         * 用来保证整个进程的声明周期只注册一次
         */
        private val registered = AtomicBoolean(false)

        /**
         * register 为了保证进程内的生命周期只会注册一次
         */
        fun register() {
            // getAndSet flips the flag atomically and returns its old value. Only the first
            // caller, even among concurrent threads, creates and activates the listener; later
            // calls do nothing.
            if (!registered.getAndSet(true)) {
                object : IListener<LuggageEvent>(EventHost) {
                    override fun callback(event: LuggageEvent): Boolean {
                        reportTransferEvent(event)
                        return false
                    }
                }.alive()
            }
        }

        private fun reportTransferEvent(event: LuggageEvent?) {
            if (event == null) return
            // Events missing either call info or call result are dropped without a report, since
            // both supply columns.
            val callInfo = event.getCallInfo() ?: return
            val callResult = event.getCallResult() ?: return
            // A fresh record is made per event, starting from default values and filled by the
            // setters below before report() is called.
            val transferApiReport = TransferApiReport().apply {
                setHostAppId(RuntimeInfo.getHostAppId())
                setAppId(callInfo.request.appId)
                // Only an AppBrandJsApiRequest carries a page; other request types fall through as
                // null.
                val page = (callInfo.request as? AppBrandJsApiRequest)?.getPage()
                val runtime = page?.getRuntime()
                // appState is the runtime's page count plus one, so 2 pages gives 3. It is 0
                // whenever the page or runtime is missing.
                val appState  = runtime?.pageCount?.plus(1) ?: 0
                setAppState(appState)
                setFunctionName(callInfo.functionName)
                setErrorCode(callResult.errorCode)
                setILinkUin(RuntimeInfo.getILinkUin())
                // sdkVersion is a fixed constant here, not read from the runtime.
                setSdkVersion(0x23031801)
            }
            transferApiReport.report()

        }
    }

    fun setHostAppId(hostAppId: String?) {
        this.hostAppId = hostAppId
    }

    fun setAppId(appId: String?) {
        this.appId = appId
    }

    fun setAppState(appState: Int) {
        this.appState = appState
    }

    fun setFunctionName(functionName: String?) {
        this.functionName = functionName
    }

    fun setErrorCode(errorCode: Int) {
        this.errorCode = errorCode
    }

    fun setILinkUin(iLinkUIN: Long) {
        this.iLinkUIN = iLinkUIN
    }

    fun setSdkVersion(sdkVersion: Int) {
        this.sdkVersion = sdkVersion
    }

    /**
     * Joins seven columns in constructor order. Null app ids and a null function name become empty
     * text, and the uin goes through UinCodec.encode rather than being printed as a number.
     */
    override fun toLogString(): String {
        return StringUtils.join(
            arrayOf(
                hostAppId,
                appId,
                appState.toString(),
                functionName,
                errorCode.toString(),
                UinCodec.encode(iLinkUIN),
                sdkVersion.toString()
            ),
            ","
        )
    }
    override fun getReportId(): Int {
        return 10054
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TransferApiReport) return false

        if (hostAppId != other.hostAppId) return false
        if (appId != other.appId) return false
        if (appState != other.appState) return false
        if (functionName != other.functionName) return false
        if (errorCode != other.errorCode) return false
        if (iLinkUIN != other.iLinkUIN) return false
        if (sdkVersion != other.sdkVersion) return false

        return true
    }

    /**
     * Int fields are added directly, which equals their hashCode, so the fold covers exactly the
     * fields equals compares.
     */
    override fun hashCode(): Int {
        var result = hostAppId?.hashCode() ?: 0
        result = 31 * result + (appId?.hashCode() ?: 0)
        result = 31 * result + appState
        result = 31 * result + (functionName?.hashCode() ?: 0)
        result = 31 * result + errorCode
        result = 31 * result + iLinkUIN.hashCode()
        result = 31 * result + sdkVersion
        return result
    }

    override fun toString(): String {
        return "KVReport_CALL_TRANSFER_API_10054(" +
                "hostAppId=$hostAppId, " +
                "appId=$appId, " +
                "appState=$appState, " +
                "functionName=$functionName, " +
                "errorCode=$errorCode, " +
                "iLinkUIN=$iLinkUIN, " +
                "sdkVersion=$sdkVersion" +
                ")"
    }

}
