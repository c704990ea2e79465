/*
 * Custom-auth variant of AuthLoginTask. start builds one and hands it to
 * WxaAccountManager.startLogin, which drives login2. The only override sets the mode to
 * ILinkCustom, so the request goes out as kIlinkLoginTypeCustomAuth and that mode is stored after
 * a successful login.
 */
package com.tencent.luggage.wxa.ilinklogin

import com.tencent.luggage.wxa.account.WxaAccountManager
import com.tencent.luggage.wxaapi.TdiAuthListener

/**
 * customScene is a non-null Int here, so every request built by this class carries a
 * customAuthScene.
 */
class CustomAuthLogin private constructor(ilinkAppID: String, tdiAuthSessionType: Int, tdiAuthSessionModuleType: Int, authCode: String, customScene: Int, businessBuffer: String?, tdiAuthListener: TdiAuthListener?) : AuthLoginTask(
        ilinkAppID, tdiAuthSessionType, tdiAuthSessionModuleType, authCode, customScene, businessBuffer, tdiAuthListener) {

    companion object {
        /**
         * start the custom login
         *
         * @param ilinkAppID the appId
         * @param authCode the auth code
         * @param callback the callback of login result
         */
        @JvmStatic
        fun start(ilinkAppID: String, tdiAuthSessionType: Int, tdiAuthSessionModuleType: Int, authCode: String, customScene: Int, businessBuffer: String?, callback: TdiAuthListener?) {
            WxaAccountManager.startLogin(CustomAuthLogin(
                    ilinkAppID, tdiAuthSessionType, tdiAuthSessionModuleType, authCode, customScene, businessBuffer, callback), null)
        }

    }

    override fun getLoginMode(): LoginMode = LoginMode.ILinkCustom
}
