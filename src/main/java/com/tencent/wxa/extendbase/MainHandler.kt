/*
 * Wraps one Handler on the application's main looper so that any thread can post, delay, cancel or
 * run work on the UI thread.
 */
package com.tencent.wxa.extendbase

import android.os.Handler
import android.os.Looper

/**
 *
 * @Description: 主线程handler
 */
object MainHandler {
    /**
     * Lazy, so WxaExtendBaseContxt.application is first read on the first post, not when the
     * object loads.
     */
    private val handler: Handler by lazy {
        Handler(WxaExtendBaseContxt.application.mainLooper)
    }
    fun post(runnable: Runnable) {
        handler.post(runnable)
    }

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }

    fun removeCallbacks(runnable: Runnable?) {
        // A null runnable is ignored.
        runnable?: kotlin.run { return }
        handler.removeCallbacks(runnable)
    }

    fun isMainThread(): Boolean {
        return Thread.currentThread().id == Looper.getMainLooper().thread.id
    }

    /**
     * Runs inline on the main thread, so it can run before work that was posted earlier.
     */
    fun postInMainThread(runnable: Runnable) {
        if (isMainThread()) {
            runnable.run()
        } else {
            post(runnable)
        }
    }


}
