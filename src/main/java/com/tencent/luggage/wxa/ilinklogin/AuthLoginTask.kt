/*
 * Runs one ilink login through the TDI session and reports the outcome to both the account-login
 * callback and an optional TdiAuthListener. login2 stores the callback, clears the logged-in flag
 * and runs device login. It then sends an IlinkLoginRequest through thirdAppLogin, using the login
 * type that getLoginMode maps to; subclasses change only that mode. On success the identity store
 * receives uin, username and mode before finish runs. Each branch inside login2's callbacks ends
 * in one finish call.
 */
package com.tencent.luggage.wxa.ilinklogin

import com.tencent.ilink.auth.IlinkLoginRequest
import com.tencent.ilink.auth.IlinkLoginType
import com.tencent.luggage.wxa.account.AccountLoginDelegate
import com.tencent.luggage.wxa.account.LoginResult
import com.tencent.luggage.wxa.activate.ActivateDeviceLogic
import com.tencent.luggage.wxa.proto.ByteArrayBody
import com.tencent.luggage.wxa.service.customize
import com.tencent.luggage.wxa.tdi.ITdiCgiService
import com.tencent.luggage.wxa.tdi.TdiCgiCallbackManager
import com.tencent.luggage.wxa.tdisession.LoginUtil
import com.tencent.luggage.wxa.util.AppLog
import com.tencent.luggage.wxaapi.TdiAuthErrCode
import com.tencent.luggage.wxaapi.TdiAuthListener

open class AuthLoginTask protected constructor(
    private val ilinkAppID: String,
    private val tdiAuthSessionType: Int,
    private val tdiAuthSessionModuleType: Int,
    private val authCode: String,
    private val customScene: Int?,
    private val businessBuffer: String?,
    private val authListener: TdiAuthListener?
) :
    AccountLoginDelegate.Task {
    /**
     * The hash code keeps log lines of separate task instances apart.
     */
    private val logTag: String = "Luggage.Wxa.LoginByWeWorkGuestOauth[" + hashCode() + "]"

    /**
     * Set by login2 and read by finish, so calling finish before login2 throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loginCallback: AccountLoginDelegate.Callback

    /**
     * Maps the code to a LoginResult for the delegate, then logs and forwards the raw code and
     * message to the listener. Any code other than OK, System or InvalidArgs, such as NormalErr,
     * becomes LoginResult.Failed.
     */
    private fun finish(code: TdiAuthErrCode, tdiAuthErrMsg: String? = null) {
        when (code) {
            TdiAuthErrCode.WechatTdi_Auth_Err_OK -> {
                loginCallback.onResult(TdiSessionSecurity.getLoginSuccessResult())
            }
            TdiAuthErrCode.WechatTdi_Auth_Err_System -> {
                loginCallback.onResult(LoginResult.SystemError)
            }
            TdiAuthErrCode.WechatTdi_Auth_Err_InvalidArgs -> {
                loginCallback.onResult(LoginResult.InvalidArgs)
            }
            else -> {
                loginCallback.onResult(LoginResult.Failed)
            }
        }

        AppLog.info(logTag, "END_CALL, errCode:${code} tdiAuthErrMsg:$tdiAuthErrMsg")
        authListener?.onAuthFinish(code, tdiAuthErrMsg)
    }

    /**
     * Only four modes are mapped. Any other mode returned by getLoginMode, such as None, throws
     * IllegalStateException while the thirdAppLogin arguments are evaluated, before the call is
     * made.
     */
    private fun toIlinkLoginType(mode: LoginMode): IlinkLoginType {
        return when (mode) {
            LoginMode.WeWorkGuestAuth -> IlinkLoginType.kIlinkLoginTypeThirdApp
            LoginMode.ILinkVisitor -> IlinkLoginType.kIlinkLoginTypeVisitor
            LoginMode.ILinkIEGGAuth -> IlinkLoginType.kIlinkLoginTypeIEGGOAuth
            LoginMode.ILinkCustom -> IlinkLoginType.kIlinkLoginTypeCustomAuth
            else -> throw IllegalStateException("not support mode $mode")
        }
    }

    open fun getLoginMode(): LoginMode = LoginMode.WeWorkGuestAuth

    override fun login2(callback: AccountLoginDelegate.Callback) {
        this.loginCallback = callback
        AppLog.info(logTag, "login with ilink_appid:$ilinkAppID")

        val tdiSessionSecurity = TdiSessionSecurity
        // Reset before device login starts; nothing in this method sets it back to true.
        tdiSessionSecurity.setLoggedIn(false)

        tdiSessionSecurity.deviceLogin(
            identifier = ilinkAppID,
            tdiAuthSessionType = tdiAuthSessionType,
            tdiAuthSessionModuleType = tdiAuthSessionModuleType
        ) { deviceLoginOk ->
            if (!deviceLoginOk) {
                AppLog.error(logTag, "login failed by !deviceLoginOk")
                // Reaches the delegate as LoginResult.SystemError and the listener as System with
                // the message Inactivated.
                finish(TdiAuthErrCode.WechatTdi_Auth_Err_System, "Inactivated")
                return@deviceLogin
            }

            val tdiSession = tdiSessionSecurity.getTdiSession()
            if (tdiSession == null) {
                AppLog.error(logTag, "login failed by tdiSession is null")
                finish(TdiAuthErrCode.WechatTdi_Auth_Err_System, "TdiSessionNull")
                return@deviceLogin
            }

            val loginReq = IlinkLoginRequest.newBuilder()
            loginReq.authCode = ByteArrayBody.from(authCode)
            // The auth code is always sent; the business buffer and the custom scene are set only
            // when they are non-null.
            if (businessBuffer != null) {
                loginReq.businessReqBuffer = ByteArrayBody.from(businessBuffer)
            }
            if (customScene != null) {
                loginReq.customAuthScene = customScene
            }

            val req = loginReq.build()

            AppLog.info(
                logTag,
                "login() before invoke TdiApiProto.thirdAppLogin(), session:${tdiSession.hashCode()}"
            )
            tdiSession.thirdAppLogin(
                req,
                toIlinkLoginType(getLoginMode())
            ) { errCode, _ ->
                if (errCode == 0) {
                    // Persisted before finish, so code run from the callbacks already sees the new
                    // account and mode in the store.
                    IlinkOpenIdentityStore.setIlinkUin(tdiSession.getIlinkUin())
                    IlinkOpenIdentityStore.setIlinkUsername(tdiSession.getIlinkUsername())
                    IlinkOpenIdentityStore.setCurrentLoginMode(getLoginMode())
                    LoginUtil.forceKillAllProcess = true
                    AppLog.info(logTag, "login success, forceKillAllProcess=true")
                    // After this success bookkeeping the session is reset with 0, and a CGI
                    // callback wrapping the device-activation logic is installed on the CGI
                    // service.
                    tdiSession.reset(0)

                    customize(ITdiCgiService::class.java)
                        .setCgiCallback(TdiCgiCallbackManager(customize(ActivateDeviceLogic::class.java)))
                }
                AppLog.info(logTag, "login() thirdAppLogin return errCode=$errCode")
                if (errCode == 0) {
                    finish(TdiAuthErrCode.WechatTdi_Auth_Err_OK)
                } else {
                    // Example: errCode 5 reaches the listener as NormalErr with InternalError:5,
                    // and the delegate as LoginResult.Failed.
                    finish(
                        TdiAuthErrCode.WechatTdi_Auth_Err_NormalErr,
                        "InternalError:$errCode"
                    )
                }
            }
        }

    }
}
