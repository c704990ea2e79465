/*
 * IEGG-auth variant of AuthLoginTask. start builds one and passes it to
 * WxaAccountManager.startLogin, which runs login2. Overriding getLoginMode to ILinkIEGGAuth makes
 * the request use kIlinkLoginTypeIEGGOAuth and stores that mode after a successful login.
 */
package com.tencent.luggage.wxa.ilinklogin

import com.tencent.luggage.wxa.account.WxaAccountManager
import com.tencent.luggage.wxaapi.TdiAuthListener

/**
 * The constructor takes businessBuffer before customScene, the reverse of the base order, and
 * hands them on in the base order.
 */
class IeggAuthLogin private constructor(
    ilinkAppID: String,
    tdiAuthSessionType: Int,
    tdiAuthSessionModuleType: Int,
    authCode: String,
    businessBuffer: String?,
    customScene: Int?,
    tdiAuthListener: TdiAuthListener?
) : AuthLoginTask(
    ilinkAppID,
    tdiAuthSessionType,
    tdiAuthSessionModuleType,
    authCode,
    customScene,
    businessBuffer,
    tdiAuthListener
) {
    companion object {
        /**
         * start the iegg login
         *
         * @param ilinkAppID the appId
         * @param authCode the auth code
         * @param callback the callback of login result
         */
        @JvmStatic
        fun start(
            ilinkAppID: String,
            tdiAuthSessionType: Int,
            tdiAuthSessionModuleType: Int,
            authCode: String,
            businessBuffer: String?,
            callback: TdiAuthListener?
        ) {
            // The scene argument is always null here, so the request carries no customAuthScene.
            WxaAccountManager.startLogin(
                IeggAuthLogin(
                    ilinkAppID,
                    tdiAuthSessionType,
                    tdiAuthSessionModuleType,
                    authCode,
                    businessBuffer,
                    null,
                    callback
                ), null
            )
        }

    }

    override fun getLoginMode(): LoginMode = LoginMode.ILinkIEGGAuth
}
