package com.tencent.luggage.wxa.base;

/**
 * Stand-in for the game runtime SDK's logger under this package: hands on to com.tencent.luggage.wxa.util.AppLog.
 */
public final class AppLog {

    public static void d(String tag, String msg, Object... args) {
        com.tencent.luggage.wxa.util.AppLog.d(tag, msg, args);
    }

    public static void debug(String tag, String msg, Object... args) {
        com.tencent.luggage.wxa.util.AppLog.debug(tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        com.tencent.luggage.wxa.util.AppLog.i(tag, msg, args);
    }

    public static void info(String tag, String msg, Object... args) {
        com.tencent.luggage.wxa.util.AppLog.info(tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        com.tencent.luggage.wxa.util.AppLog.w(tag, msg, args);
    }

    public static void warn(String tag, String msg, Object... args) {
        com.tencent.luggage.wxa.util.AppLog.warn(tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        com.tencent.luggage.wxa.util.AppLog.e(tag, msg, args);
    }

    public static void error(String tag, String msg, Object... args) {
        com.tencent.luggage.wxa.util.AppLog.error(tag, msg, args);
    }

    public static void printStackTrace(String tag, String msg, Object... args) {
        com.tencent.luggage.wxa.util.AppLog.printStackTrace(tag, msg, args);
    }
}
