package com.tencent.luggage.wxa.perf;

import android.util.Log;

/**
 * Stand-in for the game runtime's performance reporter: logs the measurements it is given.
 */
public final class PerfReporter {

    private static final String TAG = "PerfReporter";

    public static void start(Class<?> keys, String appId) {
        Log.i(TAG, "start " + keys.getSimpleName() + " " + appId);
    }

    public static void attachInfo(Class<?> keys, String appId, String info) {
        Log.i(TAG, "attachInfo " + keys.getSimpleName() + " " + appId + " " + info);
    }
}
