// Part of the game runtime stand-in (WxaApiImpl, its JS bridge and its 7z extractor): sends the project's runtime
// reports at the moments they tell of, filled from what happened — the device at init (DeviceReport), each launch
// (LaunchReport), each WxaApi call (ApiCallReport), each JS API call through the extend-API bridge (JsApiCallReport,
// JsApiCallReport2), a close by the user (UserCloseWeAppReport), the runtime's performance at close (a
// RuntimeQualityEvent sample sent as RuntimePerfReport), each login (OfflineLoginReport) and each unzip of a packed
// native library (OfflineUnzipReport). Each goes out the way its base sends it: BaseReportEvent to the KV reporter,
// ReportBase to the offline report path.
package com.tencent.luggage.wxaapi.internal

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.tencent.luggage.wxa.report.CanvasInfo
import com.tencent.luggage.wxa.report.DeviceReport
import com.tencent.luggage.wxa.report.LaunchReport
import com.tencent.luggage.wxa.report.RuntimePerfReport
import com.tencent.luggage.wxa.report.RuntimeQualityEvent
import com.tencent.luggage.wxa.standalone_open_runtime.report.ApiCallReport
import com.tencent.luggage.wxa.standalone_open_runtime.report.JsApiCallReport
import com.tencent.luggage.wxa.standalone_open_runtime.report.JsApiCallReport2
import com.tencent.luggage.wxa.standalone_open_runtime.report.NetworkTypeHelper
import com.tencent.luggage.wxa.standalone_open_runtime.report.OfflineLoginReport
import com.tencent.luggage.wxa.standalone_open_runtime.report.OfflineUnzipReport
import com.tencent.luggage.wxa.standalone_open_runtime.report.UserCloseWeAppReport
import com.tencent.luggage.wxa.util.AppContextHolder
import com.tencent.luggage.wxaapi.TdiAuthErrCode
import com.tencent.luggage.wxaapi.WxaApi
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import com.tencent.luggage.wxaapi.internal.runtime.RuntimeInfo as SessionRuntimeInfo

object RuntimeReports {
    private const val MB = 1024L * 1024L

    /** One id for this run of the runtime: the device report's session id and the offline reports' uuid. */
    private val sessionId = UUID.randomUUID().toString()

    /** A running game: its instance, app type, version type (0 release, 1 develop, 2 trial), start and memory then. */
    private class Instance(val instanceId: String, val appType: Int, val versionType: Int, val enterPath: String?,
                           val startMs: Long, val usedMemoryMB: Int)

    private val instances = ConcurrentHashMap<String, Instance>()

    private fun context(): Context = AppContextHolder.getAppContext()

    private fun networkType(): String = NetworkTypeHelper.getNetworkType2(context())

    private fun usedMemoryMB(): Int = Runtime.getRuntime().let { ((it.totalMemory() - it.freeMemory()) / MB).toInt() }

    private fun availableMemoryMB(): Int {
        val info = ActivityManager.MemoryInfo()
        (context().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return (info.availMem / MB).toInt()
    }

    /** The report's app state (1 release, 2 debug, 3 demo) of a version type. */
    private fun appState(versionType: Int): Int = versionType + 1

    @JvmStatic
    fun onInit(hostAppId: String?) {
        DeviceReport().deviceModel(Build.MODEL).deviceBrand(Build.BRAND).osVersion(Build.VERSION.SDK_INT.toString())
            .languageVersion(Locale.getDefault().language).startTimeNow().endTimeNow()
            .networkType(networkType()).hostAppId(hostAppId).sessionId(sessionId)
            .publicLibVersion(WxaApi.Constants.getSDKVersion()).reportTimeNow().report()
    }

    @JvmStatic
    fun onApiCall(hostAppId: String?, apiName: String, appId: String?, success: Boolean) {
        val state = appId?.let { instances[it] }?.let { appState(it.versionType) } ?: 0
        ApiCallReport(hostAppId, appId, state, apiName, if (success) 1 else 0, context().packageName,
            SessionRuntimeInfo.getILinkUin(), WxaApi.Constants.getSDKVersionInt()).report()
    }

    /** The game page of appId was started startMs ago (the launch call's start). */
    @JvmStatic
    fun onLaunched(hostAppId: String?, appType: Int, appId: String, versionType: Int, enterPath: String?, startMs: Long) {
        val instance = Instance(UUID.randomUUID().toString(), appType, versionType, enterPath, startMs, usedMemoryMB())
        instances[appId] = instance
        val end = System.currentTimeMillis()
        LaunchReport().instanceId(instance.instanceId).wxAppId(appId)
            .appState(LaunchReport.AppState.fromCode(appState(versionType))).appType(appType.toLong())
            .costTimeMs(end - startMs).startTimeStampMs(startMs).endTimeStampMs(end).networkType(networkType())
            .hostAppId(hostAppId).report()
    }

    /** A JS API call through the extend-API bridge; errMsg is what the game got back ("api:ok", "api:fail ..."). */
    @JvmStatic
    fun onJsApiCall(appId: String?, apiName: String, ok: Boolean, errMsg: String, costMs: Long) {
        val instance = appId?.let { instances[it] }
        val message = errMsg.replace(',', ' ')
        JsApiCallReport().apply {
            setHostAppId(WxaApiCore.AppInfo.getAppId())
            setWxaAppId(appId)
            setPagePath(instance?.enterPath)
            instance?.let { setAppState(appState(it.versionType)) }
            setFunctionName(apiName)
            setResult(if (ok) 1 else 0)
            setErrMsg(message)
            setILinkUIN(SessionRuntimeInfo.getILinkUin())
            setSdkVersion(WxaApi.Constants.getSDKVersionInt())
        }.report()
        JsApiCallReport2().apply {
            setWxaAppid(appId)
            setPagePath(instance?.enterPath)
            instance?.let {
                setAppState(appState(it.versionType))
                setAppType(it.appType)
                setInstanceId(it.instanceId)
            }
            setNetworkType(networkType())
            setFunctionName(apiName)
            setResult(if (ok) 1 else 0)
            setCostTime(costMs)
            setErrorMsgStr(message)
        }.report()
    }

    /** The user closed the game (its page's close button or back key); the stand-in page shows no wording. */
    @JvmStatic
    fun onUserClose(appId: String) {
        val instance = instances[appId] ?: return
        UserCloseWeAppReport(instance.instanceId, appId, false).report()
    }

    /** The game closed: a quality sample of its run, sent as its performance report. */
    @JvmStatic
    fun onClosed(hostAppId: String?, appId: String) {
        val instance = instances.remove(appId) ?: return
        val used = usedMemoryMB()
        val sample = RuntimeQualityEvent().apply {
            instanceId(instance.instanceId)
            runtimeDurationMs((System.currentTimeMillis() - instance.startMs).toInt())
            memoryMB(used)
            memoryMBDiff(used - instance.usedMemoryMB)
            availableMemory(availableMemoryMB())
            renderMode(MiniGameRenderModeStore.getRenderMode().ordinal)
            // the stand-in game page draws no canvas
            mainCanvasType(CanvasInfo.CanvasType.INVALID)
            networkType(networkType())
        }
        RuntimePerfReport().appId(appId).appState(RuntimePerfReport.AppState.fromCode(appState(instance.versionType)))
            .instanceId(sample.instanceId).appType(instance.appType.toLong()).networkType(sample.networkType)
            .libVersion(WxaApi.Constants.getSDKVersion()).renderMode(sample.renderMode.toLong())
            .mainCanvasType(sample.mainCanvasType.ordinal.toLong()).runtimeDuration(sample.runtimeDurationMs.toLong())
            .fps(sample.fps.toLong()).memory(sample.memoryMB.toLong()).memoryDiff(sample.memoryMBDiff.toLong())
            .availableMemory(sample.availableMemory.toLong()).hostAppId(hostAppId).report()
    }

    @JvmStatic
    fun onLogin(iLinkAppId: String?, scene: Int, startMs: Long, code: TdiAuthErrCode, msg: String?) {
        OfflineLoginReport((System.currentTimeMillis() - startMs).toUInt(), code.ordinal, (msg ?: "").replace(',', ' '),
            sessionId, iLinkAppId ?: "", scene).report()
    }

    /** A packed native library (a 7z archive) was unzipped; soCostMs is the time its entries took. */
    @JvmStatic
    fun onSoUnzipped(archiveName: String, success: Boolean, errorCode: Int, errorMsg: String?, totalCostMs: Long,
                     soCostMs: Long) {
        OfflineUnzipReport(if (success) 1 else 0, totalCostMs, archiveName, errorCode, (errorMsg ?: "").replace(',', ' '),
            sessionId, soCostMs, context().packageName).report()
    }
}
