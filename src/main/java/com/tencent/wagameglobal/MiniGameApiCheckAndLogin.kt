/*
 * Makes check-and-login runs wait for each other. A shared mutex is held while doCheckAndLogin
 * works, and the coroutine suspends until its listener reports. Runs started through this function
 * therefore never overlap.
 */
package com.tencent.wagameglobal

import android.util.Log

import com.tencent.luggage.wxaapi.WxaApi
import com.tencent.minigame.wrapper.extendcommon.CheckAndLoginListener
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.withLock

import kotlin.coroutines.resume

internal suspend fun checkAndLogin(
    api: WxaApi,
    callback: GetAuthCodeCallback,
    listener: CheckAndLoginListener?
) {
    MiniGameApi.checkAndLoginMutex.withLock {
        Log.i("MiniGameApi", "checkAndLogin: add Mutex，start")
        // Turning the callback into a suspension keeps the lock held until onResult fires, so
        // returning early would free the mutex while login is still pending.
        suspendCancellableCoroutine<Unit> { continuation ->
            MiniGameApi.doCheckAndLogin(api, callback, object : CheckAndLoginListener {
                override fun onResult(success: Boolean, errMsg: String?) {
                    Log.i("MiniGameApi", "checkAndLogin: finish，release Mutex。success=$success, errMsg=$errMsg")
                    listener?.onResult(success, errMsg)
                    // The caller's listener is told even after cancellation, but resume is skipped
                    // because a cancelled continuation is no longer active.
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }
                }
            })
        }
    }

}
