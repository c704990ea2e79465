package com.qq.e.tan.crashreport;

import com.qq.e.tan.runtime.CrashReporter;
import com.qq.e.tan.runtime.SdkConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Sends each crash file that CrashHandler left in SdkConfig.cacheDir (event 1180603, code 2), then
 * deletes it.
 */
public final class ReportTask implements Runnable {

    @Override
    public void run() {
        File dir = SdkConfig.cacheDir;
        File[] files = dir == null ? null : dir.listFiles((d, name) -> name.startsWith("crash_"));
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                String stack = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                CrashReporter.reportCrash(2, new RecordedCrash(stack));
            } catch (Exception ignored) {
            }
            file.delete();
        }
    }

    /**
     * A crash read back from its file; its stack trace is the recorded text.
     */
    public static final class RecordedCrash extends Throwable {
        public final String stack;

        public RecordedCrash(String stack) {
            super("recorded crash", null, false, false);
            this.stack = stack;
        }

        @Override
        public void printStackTrace(java.io.PrintWriter s) {
            s.print(stack);
        }
    }
}
