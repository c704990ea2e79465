package com.bravirix.comm;

import android.util.Log;

import com.bravirix.comm.log.internal.LogManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The pay SDK's log: logcat while enabled and, once init has given a LogInfo, the log file too
 * (through the mmap buffer of LogManager, flushed to &lt;prefix&gt;_&lt;n&gt;.txt).
 */
public abstract class CTILog {
    private static volatile boolean enabled = true;
    private static volatile LogInfo logInfo;
    private static volatile LogManager logManager;

    public static void setLogEnable(boolean enable) {
        enabled = enable;
    }

    /** Sets where the files go and opens the file log once. */
    public static synchronized void init(LogInfo info) {
        if (logInfo != null) {
            return;
        }
        logInfo = info;
        logManager = LogManager.openLogAppender();
    }

    public static LogInfo getLogInfo() {
        return logInfo;
    }

    /** Writes what the buffer holds to the log file now. */
    public static void flush() {
        LogManager manager = logManager;
        if (manager != null && manager.appender != null) {
            manager.appender.flush();
        }
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, "D", tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, "I", tag, msg);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, "W", tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, "E", tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        write(Log.ERROR, "E", tag, msg + "\n" + Log.getStackTraceString(t));
    }

    private static void write(int priority, String level, String tag, String msg) {
        if (!enabled) {
            return;
        }
        String text = String.valueOf(msg);
        LogManager.printChunked(priority - 1, tag, text);
        LogManager manager = logManager;
        if (manager != null && manager.appender != null) {
            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            manager.appender.append(time + " " + level + "/" + tag + ": " + text + "\n");
        }
    }
}
