package com.tencent.luggage.wxa.as;

import android.util.Log;

/**
 * Stand-in for the game runtime SDK's logger used by com.tencent.solinker: writes to android.util.Log.
 */
public final class a {

    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void a(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void b(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void d(String tag, String msg) {
        Log.w(tag, msg);
    }
}
