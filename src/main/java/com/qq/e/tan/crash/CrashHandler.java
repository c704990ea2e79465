package com.qq.e.tan.crash;

import android.util.Log;

import com.qq.e.tan.runtime.SdkConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a crash whose stack names one of SdkConfig.packagePrefixes to a file in SdkConfig.cacheDir,
 * for ReportTask to send on a later start, then hands the crash to the previous handler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            String stack = Log.getStackTraceString(throwable);
            if (isSdkCrash(stack) && SdkConfig.cacheDir != null) {
                SdkConfig.cacheDir.mkdirs();
                File file = new File(SdkConfig.cacheDir, "crash_" + System.currentTimeMillis() + ".txt");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(stack.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Throwable ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    public static boolean isSdkCrash(String stack) {
        String[] prefixes = SdkConfig.packagePrefixes;
        if (prefixes == null || stack == null) {
            return false;
        }
        for (String prefix : prefixes) {
            if (!prefix.isEmpty() && stack.contains(prefix)) {
                return true;
            }
        }
        return false;
    }
}
