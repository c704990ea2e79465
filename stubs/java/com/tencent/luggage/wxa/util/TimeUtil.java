package com.tencent.luggage.wxa.util;

import android.os.SystemClock;

/**
 * Stand-in for the game runtime's clock: milliseconds since boot.
 */
public final class TimeUtil {

    public static long currentTime() {
        return SystemClock.elapsedRealtime();
    }
}
