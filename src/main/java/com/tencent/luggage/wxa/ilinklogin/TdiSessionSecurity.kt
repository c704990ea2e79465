package com.tencent.luggage.wxa.ilinklogin

import com.tencent.ilink.auth.IlinkLoginRequest
import com.tencent.ilink.auth.IlinkLoginResponse
import com.tencent.ilink.auth.IlinkLoginType
import com.tencent.luggage.ilink.ILinkAppContext
import com.tencent.luggage.ilink.Ilink2TdiSession
import com.tencent.luggage.wxa.account.LoginResult
import com.tencent.luggage.wxa.ilink.IlinkService
import com.tencent.luggage.wxa.service.ServiceRegistry
import com.tencent.luggage.wxa.util.AppContextHolder
import com.tencent.luggage.wxa.util.AppLog
import java.io.File

/**
 * Holds the ilink session of the signed-in app and whether the login went through. The device login opens (or
 * reuses) the session for an ilink app id; the session is handed to the ilink service so CGI and CDN calls go
 * through it.
 */
object TdiSessionSecurity {
    private const val TAG = "Luggage.Wxa.TdiSessionSecurity"

    @Volatile
    private var loggedIn = false

    @Volatile
    private var session: Ilink2TdiSession? = null

    fun setLoggedIn(value: Boolean) {
        AppLog.info(TAG, "setLoggedIn $loggedIn -> $value")
        loggedIn = value
    }

    fun isLoggedIn(): Boolean = loggedIn

    /**
     * Opens the ilink session of identifier. An empty identifier cannot be activated and reports false. A session
     * of another app id or session type is destroyed and replaced.
     */
    fun deviceLogin(
        identifier: String,
        tdiAuthSessionType: Int,
        tdiAuthSessionModuleType: Int,
        callback: (Boolean) -> Unit
    ) {
        if (identifier.isEmpty()) {
            AppLog.error(TAG, "deviceLogin: empty identifier")
            callback(false)
            return
        }
        val ilinkContext = ILinkAppContext.instance
        ilinkContext.init(File(AppContextHolder.getContext().filesDir, "ilink").absolutePath)
        synchronized(this) {
            val current = session
            if (current == null || current.getAppId() != identifier ||
                current.getSessionType() != tdiAuthSessionType ||
                current.getSessionModuleType() != tdiAuthSessionModuleType
            ) {
                current?.destroy()
                val created = Ilink2TdiSession(
                    ilinkContext.createAppSession(identifier),
                    tdiAuthSessionType,
                    tdiAuthSessionModuleType
                )
                session = created
                ServiceRegistry.get(IlinkService::class.java).setNetworkManager(created)
            }
        }
        callback(true)
    }

    fun getTdiSession(): TdiSession? = session?.let { TdiSession(it) }

    /**
     * The result a successful login reports; the session counts as logged in from here on.
     */
    fun getLoginSuccessResult(): LoginResult {
        setLoggedIn(true)
        return LoginResult.Success
    }

    /**
     * The login operations AuthLoginTask runs on the session.
     */
    class TdiSession(private val session: Ilink2TdiSession) {
        fun thirdAppLogin(
            req: IlinkLoginRequest,
            loginType: IlinkLoginType,
            callback: (Int, IlinkLoginResponse) -> Unit
        ) {
            session.login(req, loginType, callback)
        }

        fun getIlinkUin(): Long = session.uin

        fun getIlinkUsername(): String = session.username

        /**
         * Sets the uin type the session's KV reports carry.
         */
        fun reset(kvReportUinType: Int) {
            session.kvReportUinType = kvReportUinType
        }
    }
}
