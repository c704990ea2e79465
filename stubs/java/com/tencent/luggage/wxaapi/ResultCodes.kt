// Stand-in for the game runtime SDK's result codes and small value types (com.tencent.luggage.wxaapi).
package com.tencent.luggage.wxaapi

enum class CapsuleShowTiming { LOADING_END, LOADING_RUNTIME_INIT }

enum class PreloadWxaProcessEnvResult { Preload_OK, Preload_AlreadyPreloaded, Preload_Fail }

enum class PreDownloadBaseInfoResultCode { Success_AllInfoUpdate, Success_NoNeedUpdate, Fail_InvalidArgs, Fail_Network }

enum class PreDownloadCodeResultCode {
    Success_NoNeedGetCode, Success_AllPkgDownloaded, Success_AllPkgDownloadedPrevious, Fail_InvalidArgs, Fail_Network
}

enum class TdiAuthState { WechatTdi_Auth_State_OK, WechatTdi_Auth_State_NoAuth, WechatTdi_Auth_State_Expired }

enum class TdiAuthErrCode {
    WechatTdi_Auth_Err_OK, WechatTdi_Auth_Err_System, WechatTdi_Auth_Err_InvalidArgs, WechatTdi_Auth_Err_NormalErr
}

enum class LaunchWxaAppResult(val code: Int) { OK(0), Fail(-1), FailInvalidArgs(-2), FailNoAuth(-3) }

enum class UploadLogResultCode { OK, Fail }

/** Launch record kept by the stand-in runtime: one per appId, the last launch wins. */
data class WxaAppLaunchedRecord(
    val appId: String,
    val versionType: Int,
    /** Nanoseconds since the epoch. */
    val lastLaunchTime: Long = System.currentTimeMillis() * 1_000_000
)

data class WxaProfileModel(
    val appId: String?,
    val nickname: String?,
    val headImgUrl: String?,
    val categories: List<Pair<String?, String?>>?
)

data class WxaNativeCrashInfo(
    val stack: String?,
    val timestamp: Long,
    val time: String?,
    val processName: String?,
    val pid: Int,
    val threadName: String?,
    val threadId: Long,
    val signal: Int,
    val sdkVersion: String?,
    val rev: String?
)

sealed class ClearWxaCacheOption {
    object ClearWxaAppPublicCache : ClearWxaCacheOption()
    data class ClearWxaAppTempFile(val wxAppId: String) : ClearWxaCacheOption()
    data class ClearWxaAppPkg(val wxAppId: String, val versionType: Int) : ClearWxaCacheOption()
    data class ClearWxaAppFileAndStorage(val wxAppId: String, val versionType: Int) : ClearWxaCacheOption()
}
