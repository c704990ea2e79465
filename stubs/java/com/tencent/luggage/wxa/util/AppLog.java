package com.tencent.luggage.wxa.util;

import android.util.Log;

/**
 * Stand-in for the game runtime SDK's logger (imported as AppLog under wxa.util, ri, log, base, common).
 * Every level takes a tag, a message and optional format arguments; a Throwable given as the last argument is logged
 * with its stack trace.
 */
public class AppLog {

    public static void d(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, msg, args);
    }

    public static void debug(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        print(Log.INFO, tag, msg, args);
    }

    public static void info(String tag, String msg, Object... args) {
        print(Log.INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        print(Log.WARN, tag, msg, args);
    }

    public static void warn(String tag, String msg, Object... args) {
        print(Log.WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        print(Log.ERROR, tag, msg, args);
    }

    public static void error(String tag, String msg, Object... args) {
        print(Log.ERROR, tag, msg, args);
    }

    public static void printStackTrace(String tag, String msg, Object... args) {
        print(Log.ERROR, tag, msg, args);
    }

    static void print(int level, String tag, String msg, Object... args) {
        Throwable t = args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        String text = format(msg, args);
        if (t != null) {
            text = text + "\n" + Log.getStackTraceString(t);
        }
        Log.println(level, String.valueOf(tag), text);
    }

    static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0 || !msg.contains("%")) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }
}
