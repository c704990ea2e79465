package com.tencent.luggage.wxa.ilinklogin

import com.tencent.luggage.wxa.account.AccountLoginDelegate
import com.tencent.luggage.wxa.account.LoginResult
import com.tencent.luggage.wxa.util.AppLog

/**
 * Used where the environment does not support login: every task fails with SystemError without running.
 */
class FallbackLoginDelegate : AccountLoginDelegate {
    override fun login(task: AccountLoginDelegate.Task, callback: AccountLoginDelegate.Callback) {
        AppLog.warn("Luggage.Wxa.FallbackLoginDelegate", "login not supported, task:${task.javaClass.simpleName}")
        callback.onResult(LoginResult.SystemError)
    }
}
