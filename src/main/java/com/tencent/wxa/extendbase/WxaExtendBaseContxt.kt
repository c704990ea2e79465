/*
 * Holds process-wide state that init sets: the host Application, the SDK internal interface and a
 * weak reference to the last resumed Activity. Reading application or miniGameSdkInternalApi, or
 * calling sendJSEvent, before init throws IllegalStateException. init registers a lifecycle
 * callback that keeps curActivity current, so curActivity stays null until some Activity resumes
 * after init.
 */
package com.tencent.wxa.extendbase

import android.app.Activity
import android.app.Application
import android.os.Bundle
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * 扩展模块的全局上下文：宿主 Application、SDK 内部接口，以及当前位于前台的 Activity。
 * application 和 miniGameSdkInternalApi 同时提供属性和 getXxx() 两种读法。
 */
object WxaExtendBaseContxt {
    private var app: Application? = null
    private var internalApi: IMiniGameSdkInternalInterface? = null

    /**
     * 当前 resume 的 Activity，由 init 注册的生命周期回调维护
     */
    @Volatile
    var curActivity: WeakReference<Activity>? = null

    val application: Application
        /**
         * The JvmName keeps the property getter from clashing on the JVM with the explicit
         * getApplication() function, which gives Java callers the plain getter name.
         */
        @JvmName("applicationProperty") get() = app ?: throw IllegalStateException("WxaExtendBaseContxt not initialized")

    val miniGameSdkInternalApi: IMiniGameSdkInternalInterface
        @JvmName("miniGameSdkInternalApiProperty") get() = internalApi
            ?: throw IllegalStateException("WxaExtendBaseContxt not initialized")

    fun init(application: Application, api: IMiniGameSdkInternalInterface) {
        // Compares by identity. Calling init again with the same Application only replaces the api
        // and registers no second callback. A different Application gets its own callback, and
        // earlier callbacks are never unregistered.
        val newApplication = app !== application
        app = application
        internalApi = api
        if (newApplication) {
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {
                    // A WeakReference lets the Activity be garbage collected, so readers must
                    // handle get() returning null.
                    curActivity = WeakReference(activity)
                }

                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {
                    // Clears only when the destroyed Activity is the one referenced, so destroying
                    // a background Activity leaves the current one in place.
                    if (curActivity?.get() === activity) {
                        curActivity = null
                    }
                }
            })
        }
    }

    fun getApplication(): Application = application

    fun getMiniGameSdkInternalApi(): IMiniGameSdkInternalInterface = miniGameSdkInternalApi

    /**
     * 向小游戏 JS 发送事件
     */
    fun sendJSEvent(appId: String, eventName: String, data: JSONObject?) {
        miniGameSdkInternalApi.sendJSEventInternal(appId, eventName, data)
    }
}
