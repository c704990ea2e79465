package com.tencent.luggage.wxa.ilinklogin

import android.app.Application
import com.tencent.luggage.wxa.account.WxaAccountManager
import com.tencent.luggage.wxa.util.AppContextHolder

/**
 * Sets the account login delegate of WxaAccountManager according to the environment.
 */
object LoginInitializer {
    fun init(application: Application) {
        // This is the same check that makes getCurrentLoginMode return None when no mode is
        // stored.
        if (AppContextHolder.isSupported()) {
            WxaAccountManager.setLoginDelegate(SupportedLoginDelegate())
        } else {
            WxaAccountManager.setLoginDelegate(FallbackLoginDelegate())
        }
    }
}
