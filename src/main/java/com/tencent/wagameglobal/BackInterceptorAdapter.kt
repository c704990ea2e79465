/*
 * Connects the SDK's before-close hook to a BackInterceptor, which can keep a mini game open. If
 * the interceptor does not handle back, the app is closed through the WxaApi.
 */
package com.tencent.wagameglobal

import android.util.Log

import com.tencent.luggage.wxaapi.WxaApi
import com.tencent.luggage.wxaapi.WxaAppBackInterceptor
import com.tencent.minigame.wrapper.extendcommon.BackInterceptor

internal class BackInterceptorAdapter(
    private val interceptor: BackInterceptor,
    private val api: WxaApi
) : WxaAppBackInterceptor {
    override fun onWxaAppBeforeClose(timestamp: Long, appId: String) {
        // A true result means the interceptor consumed back, so nothing is closed here.
        if (!interceptor.onBackPressed(appId)) {
            Log.d("MiniGameApi", "onWxaAppBeforeClose: closeWxaApp")
            api.closeWxaApp(appId, true)
        }
    }
}
