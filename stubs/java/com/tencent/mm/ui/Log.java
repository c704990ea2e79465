package com.tencent.mm.ui;

/**
 * Stand-in for the game runtime UI's logger: hands on to com.tencent.luggage.wxa.util.AppLog.
 */
public final class Log {

    public static void i(String tag, String msg, Object... args) {
        com.tencent.luggage.wxa.util.AppLog.i(tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        com.tencent.luggage.wxa.util.AppLog.w(tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        com.tencent.luggage.wxa.util.AppLog.e(tag, msg, args);
    }
}
