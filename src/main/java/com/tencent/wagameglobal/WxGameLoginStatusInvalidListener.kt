package com.tencent.wagameglobal

import android.content.Intent
import android.util.Log
import com.tencent.minigame.wrapper.extendcommon.LoginStatusInvalidListener

/**
 * The SDK's login became invalid (kicked out or otherwise): the saved auth code is dropped and the
 * login screen opens on a fresh task, as the app's logout does.
 */
class WxGameLoginStatusInvalidListener : LoginStatusInvalidListener {
    override fun onLoginStatusInvalid(reason: Int) {
        Log.w("WxGameLoginStatusInvalid", "onLoginStatusInvalid reason=$reason")
        val context = WxGameApplication.context
        SpUtil.setAuthCode(context, "")
        context.startActivity(Intent().setClassName(context, "com.tencent.wagameglobal.LoginActivity").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        })
    }
}
