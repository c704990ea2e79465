// Stand-in for the game runtime SDK's TDI session interface (com.tencent.luggage.wxa.session.ITdiSession): one signed-in ilink app session.
package com.tencent.luggage.wxa.session

import com.tencent.ilink.auth.IlinkLoginRequest
import com.tencent.ilink.auth.IlinkLoginResponse
import com.tencent.ilink.auth.IlinkLoginStatus
import com.tencent.ilink.auth.IlinkLoginType
import com.tencent.ilink.network.IlinkC2CUpload
import com.tencent.ilink.network.IlinkC2CUploadResult
import com.tencent.ilink.network.IlinkKvReportInfo
import com.tencent.ilink.network.IlinkRequestInfo

interface ITdiSession {
    fun getSessionType(): Int
    fun getSessionModuleType(): Int
    var kvReportUinType: Int
    fun getAppId(): String
    fun sendRequest(req: IlinkRequestInfo, callback: (Int, ByteArray) -> Unit)
    fun c2cUpload(req: IlinkC2CUpload, progressCallback: (Long, Long) -> Unit, completeCallback: (IlinkC2CUploadResult) -> Unit)
    fun autoLogin(callback: (Int, IlinkLoginResponse) -> Unit)
    fun login(req: IlinkLoginRequest, loginType: IlinkLoginType, callback: (Int, IlinkLoginResponse) -> Unit)
    fun logout()
    fun destroy()
    fun writeKvReport(info: IlinkKvReportInfo)
    val uin: Long
    val username: String
    val loginStatus: IlinkLoginStatus
    fun requestUploadLog(startTime: Int, endTime: Int)
    fun setTimeoutCallback(callback: () -> Unit)
    fun setLoginCallback(callback: (Int, IlinkLoginType) -> Unit)
}
