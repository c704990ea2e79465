/*
 * Keeps one auth-code callback weakly, so it can be garbage-collected. get returns null once the
 * callback has been collected or unregistered, and each register replaces the previous callback.
 */
package com.tencent.wagameglobal.extendGameList

import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback
import java.lang.ref.WeakReference

internal object GameListAuthHolder {

    private var callbackRef: WeakReference<GetAuthCodeCallback>? = null

    fun register(callback: GetAuthCodeCallback) {
        callbackRef = WeakReference(callback)
    }

    fun get(): GetAuthCodeCallback? = callbackRef?.get()

    fun unregister() {
        callbackRef = null
    }
}
