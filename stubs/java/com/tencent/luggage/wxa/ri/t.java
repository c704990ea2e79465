package com.tencent.luggage.wxa.ri;

/**
 * Stand-in for the game runtime SDK's logger under its obfuscated name (imported as AppLog): d debug, b error; hands on to AppLog.
 */
public final class t {
    private t() {
    }

    public static void d(String tag, String msg, Object... args) {
        com.tencent.luggage.wxa.util.AppLog.d(tag, msg, args);
    }

    public static void b(String tag, String msg, Object... args) {
        com.tencent.luggage.wxa.util.AppLog.e(tag, msg, args);
    }
}
