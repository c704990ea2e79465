package com.tencent.luggage.wxa.platform;

import android.os.Looper;

/**
 * Stand-in for the game runtime SDK's thread helper.
 */
public final class ThreadUtil {
    private ThreadUtil() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
