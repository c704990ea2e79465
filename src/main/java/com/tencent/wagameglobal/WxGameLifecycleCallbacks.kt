package com.tencent.wagameglobal

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps WxGameApplication.activity pointing at the activity in front: set when one resumes,
 * cleared when that one is destroyed.
 */
class WxGameLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        WxGameApplication.activity = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (WxGameApplication.activity === activity) {
            WxGameApplication.activity = null
        }
    }
}
