package com.tencent.luggage.wxa.log;

/**
 * Stand-in for the game runtime SDK's logger spelled Log under this package: hands on to
 * com.tencent.luggage.wxa.util.AppLog.
 */
public final class Log {
    private Log() {
    }

    public static void info(String tag, String msg, Object... args) {
        com.tencent.luggage.wxa.util.AppLog.info(tag, msg, args);
    }

    public static void error(String tag, String msg, Object... args) {
        com.tencent.luggage.wxa.util.AppLog.error(tag, msg, args);
    }
}
