/*
 * Logs the task's class name, then passes the callback to the task's own login2, so the result
 * comes from the task.
 */
package com.tencent.luggage.wxa.ilinklogin

import com.tencent.luggage.wxa.account.AccountLoginDelegate
import com.tencent.luggage.wxa.util.AppLog

/**
 * Runs each login task as given.
 */
class SupportedLoginDelegate : AccountLoginDelegate {
    override fun login(task: AccountLoginDelegate.Task, callback: AccountLoginDelegate.Callback) {
        AppLog.info("Luggage.Wxa.SupportedLoginDelegate", "login task:${task.javaClass.simpleName}")
        task.login2(callback)
    }
}
