/*
 * Adapts an iLink AppSession to the ITdiSession interface used by the rest of the code. Login goes
 * to the session's AuthManager, while requests, uploads, KV reports and log uploads go to a
 * NetworkManager the session creates. The constructor configures authentication and subscribes to
 * session timeout, server log-upload requests and app messages. Timeout and login outcomes reach
 * callers only through the callbacks set with setTimeoutCallback and setLoginCallback. Public
 * operations are synchronized on the instance. After destroy both managers are null, so their
 * calls do nothing and the user getters fall back to 0, an empty string and kIlinkLoginUnknown.
 */
package com.tencent.luggage.ilink

import com.tencent.ilink.AppSession
import com.tencent.ilink.AuthManager
import com.tencent.ilink.NetworkManager
import com.tencent.ilink.auth.IlinkLoginRequest
import com.tencent.ilink.auth.IlinkLoginResponse
import com.tencent.ilink.auth.IlinkLoginStatus
import com.tencent.ilink.auth.IlinkLoginType
import com.tencent.ilink.base.IlinkAuthConfig
import com.tencent.ilink.network.IlinkBypassMsgList
import com.tencent.ilink.network.IlinkC2CUpload
import com.tencent.ilink.network.IlinkC2CUploadResult
import com.tencent.ilink.network.IlinkKvReportInfo
import com.tencent.ilink.network.IlinkPullLogCmd
import com.tencent.ilink.network.IlinkRequestInfo
import com.tencent.ilink.network.IlinkSmcBaseInfo
import com.tencent.luggage.wxa.ilinksupport.WxaLibDownloadMessageHandler
import com.tencent.luggage.wxa.session.ITdiSession
import com.tencent.luggage.wxa.util.AppLog
import com.tencent.luggage.wxaapi.internal.ILinkLogUploader

class Ilink2TdiSession(
    private val appSession: AppSession, private val tdiAuthSessionType: Int,
    private val tdiAuthSessionModuleType: Int
) : ITdiSession {
    override fun getSessionType(): Int = tdiAuthSessionType
    override fun getSessionModuleType(): Int = tdiAuthSessionModuleType

    override var kvReportUinType: Int = 0
        set(value) {
            // Logs the old and new value with the instance hash, for example 0 -> 1, so changes to
            // the uin type can be traced per session.
            AppLog.d(TAG, "session:" + this.hashCode().toString() + ", kvReportUinType.set " + field + " -> " + value)
            field = value
        }

    private var loginCallback: ((Int, IlinkLoginType) -> Unit)? = null
    private var timeoutCallback: (() -> Unit)? = null
    private var authManager: AuthManager? = null
    private var networkManager: NetworkManager? = null
    private val appId: String

    init {
        AppLog.d(TAG, "<init> appId:${appSession.appId()}, sessionType:$tdiAuthSessionType, sessionModuleType:$tdiAuthSessionModuleType, session:" + this.hashCode().toString())
        authManager = appSession.authManager.apply {
            val authConfigBuilder = IlinkAuthConfig.newBuilder()
            authConfigBuilder.sessionType = tdiAuthSessionType
            // The module type is set only when it is positive; 0 or a negative value leaves the
            // builder's default in place.
            if (tdiAuthSessionModuleType > 0) {
                authConfigBuilder.sessionModuleType = tdiAuthSessionModuleType
            }
            init(authConfigBuilder.build())
        }
        networkManager = appSession.newNetworkManager()
        appId = appSession.appId()
        // The lambda reads timeoutCallback when the event fires, so a callback set after
        // construction is still used; until one is set, the event is dropped.
        appSession.subscribeSessionTimeoutEvent(appId) {
            timeoutCallback?.invoke()
        }
        // The server asks for log files; hand the command over together with the current uin
        networkManager!!.subscribeRequestUploadLogEvent("OnRequestUploadLogEvent") { bytes ->
            AppLog.d(TAG, "rqlog: OnRequestUploadLogEvent")
            // The uin is read when the event arrives, so it reflects the current login, or 0 once
            // the auth manager has been cleared.
            val pullLogCmd = IlinkPullLogCmd.create().mergeFrom(bytes)
            ILinkLogUploader.upload(pullLogCmd, uin)
        }

        networkManager!!.subscribeReceiveAppMessageEvent("downloadWxaLib", ::onAppMessage)

    }

    private fun onAppMessage(list: IlinkBypassMsgList) {
        AppLog.d(TAG, "receive AppMessageEvent")
        // A null item list is skipped; otherwise each item's content is handed to
        // WxaLibDownloadMessageHandler in list order.
        list.msgitems?.forEach { item ->
            val contentItem = item.content.d()
            AppLog.d(TAG, "handle content $contentItem")
            WxaLibDownloadMessageHandler.handle(contentItem)
        }

    }

    override fun getAppId(): String = appId

    @Synchronized
    override fun sendRequest(req: IlinkRequestInfo, callback: (Int, ByteArray) -> Unit) {
        // The lock covers only starting the request; the callback runs whenever the network
        // manager calls it back.
        networkManager?.sendRequestAsync(req) { code, data ->
            callback(code, data)
        }
    }

    @Synchronized
    override fun c2cUpload(
        req: IlinkC2CUpload,
        progressCallback: (Long, Long) -> Unit,
        completeCallback: (IlinkC2CUploadResult) -> Unit
    ) {
        networkManager?.c2CUploadAsync(
            req,
            { sent, total -> progressCallback(sent, total) },
            { result -> completeCallback(result) }
        )
    }

    @Synchronized
    override fun autoLogin(callback: (Int, IlinkLoginResponse) -> Unit) {
        val loginStatus = authManager?.userInfo()?.loginStatus
        when (loginStatus) {
            // Only a status of kIlinkRequireAutoLogin starts an auto login; for any other status,
            // or with no auth manager, neither the login callback nor the given callback is
            // invoked.
            IlinkLoginStatus.kIlinkRequireAutoLogin -> authManager?.loginAsync(
                IlinkLoginType.kIlinkLoginTypeAuto,
                IlinkLoginRequest.newBuilder().build()
            ) { loginType, status, loginRsp ->
                loginCallback?.invoke(status, loginType)
                callback(status, loginRsp)
            }

            else -> {
            }
        }

    }

    @Synchronized
    override fun login(
        req: IlinkLoginRequest,
        loginType: IlinkLoginType,
        callback: (Int, IlinkLoginResponse) -> Unit
    ) {
        // The session-wide login callback is notified before the caller's callback, with the login
        // type passed to the completion lambda, which shadows the requested loginType.
        authManager?.loginAsync(loginType, req) { loginType, code, loginRsp ->
            loginCallback?.invoke(code, loginType)
            callback(code, loginRsp)
        }
    }

    @Synchronized
    override fun logout() {
        AppLog.d(TAG, "logout: called")
        // Pending network and auth tasks are cancelled first; logout then runs asynchronously, and
        // onLogout only logs its result.
        networkManager?.cancelAllTask()
        authManager?.cancelAllTask()
        authManager?.logoutAsync(::onLogout)
    }

    private fun onLogout(ret: Int) {
        AppLog.d(TAG, "logout: $ret")
    }

    @Synchronized
    override fun destroy() {
        AppLog.d(TAG, "destroy: called")
        // Logout runs while the managers still exist. The network manager is then destroyed and
        // nulled, followed by the app session itself, so every later call on this object becomes a
        // no-op.
        logout()
        networkManager?.unsubscribeRequestUploadLogEvent("OnRequestUploadLogEvent")

        appSession.unsubscribeSessionTimeoutEvent(appId)
        networkManager?.manualDestroy()
        networkManager = null
        authManager = null
        appSession.manualDestroy()
    }

    @Synchronized
    override fun writeKvReport(info: IlinkKvReportInfo) {
        networkManager?.writeKvData(info)
    }

    override val uin: Long
        @Synchronized
        get() = authManager?.userInfo()?.uin ?: 0
    override val username: String
        @Synchronized
        get() = authManager?.userInfo()?.username ?: ""
    override val loginStatus: IlinkLoginStatus
        @Synchronized
        get() = authManager?.userInfo()?.loginStatus ?: IlinkLoginStatus.kIlinkLoginUnknown

    @Synchronized
    override fun requestUploadLog(startTime: Int, endTime: Int) {
        networkManager?.requestUploadLog(startTime, endTime)

        // Reads loginStatus and uin through the synchronized getters, which re-enter the same
        // lock; diffTime is endTime minus startTime, for example 100 and 160 give 60.
        AppLog.d(TAG, "rqlog: requestUploadLogfiles getLoginStatus:$loginStatus getUin:$uin startTime:$startTime endTime:$endTime diffTime:${endTime - startTime}")
    }

    @Synchronized
    fun setSmcBaseInfo(info: IlinkSmcBaseInfo) {
        networkManager?.setSmcBaseInfo(info)
    }

    @Synchronized
    override fun setTimeoutCallback(callback: () -> Unit) {
        timeoutCallback = callback
    }

    @Synchronized
    override fun setLoginCallback(callback: (Int, IlinkLoginType) -> Unit) {
        loginCallback = callback
    }

    companion object {
        private const val TAG = "Luggage.ILink2TdiSession"

        val moduleNames = arrayOf("ilink2")
    }

}
