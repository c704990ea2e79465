package com.qq.e.tan.common;

import android.util.Log;

/**
 * SDK log helper. Levels: 1 debug, 2 info, 3 and above warn. Every tag is prefixed with "TAN_".
 */
public final class Logger2 {

    private Logger2() {
    }

    public static void log(int level, String tag, String msg) {
        Log.println(priority(level), "TAN_" + tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg, Throwable t, int level) {
        Log.println(priority(level), "TAN_" + tag, t == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(t));
    }

    public static void logError(String tag, String msg, Throwable t, int level) {
        Log.println(Log.ERROR, "TAN_" + tag, t == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(t));
    }

    public static void logException(String tag, String msg, Exception e, int level) {
        logError(tag, msg, e, level);
    }

    private static int priority(int level) {
        if (level <= 1) {
            return Log.DEBUG;
        }
        return level == 2 ? Log.INFO : Log.WARN;
    }
}
