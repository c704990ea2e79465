/*
 * Tracks the resumed activity through the application's lifecycle callbacks, holding it weakly so
 * a finished activity can still be collected. Only resume and pause act. Resume records the
 * activity, and pause clears it only while it is still the recorded one.
 */
package com.qq.e.tan.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity that is currently resumed, so the shake detector can open the debugger on it.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public static volatile ActivityLifecycleTracker instance;
    /**
     * get() gives null between a pause and the next resume, or once the activity has been
     * collected.
     */
    public WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause of any other activity leaves the recorded one in place.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
