package com.tencent.luggage.wxa.log;

import android.util.Log;

/**
 * Stand-in for the game runtime SDK's Logger (info/debug) used by com.tencent.solinker: writes to android.util.Log.
 */
public final class Logger {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
