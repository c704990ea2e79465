/*
 * Reads display density from the app's resources and reads the kernel boot id. refresh fills the
 * density fields and hands two collectors to the shared ThreadPools executor. It then starts a
 * process and reads the boot id into bootId on the calling thread.
 */
package com.qq.e.tan.info;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.qq.e.tan.util.DeviceIdCache;
import com.qq.e.tan.util.DeviceIdCollector;
import com.qq.e.tan.util.DeviceInfoCollector;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.common.ThreadPools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;

public final class DeviceScreenInfo {
    public int densityDpiCompat;
    public int densityDpi;
    public String description;
    /**
     * Volatile, so a value written on one thread is seen by readers on other threads without
     * locking.
     */
    public volatile String identifier;
    public volatile String bootId;
    public DisplayMetrics displayMetrics;
    public final Context context;

    public DeviceScreenInfo(Context context) {
        String model = Build.MODEL;
        // Keeps the application context, so holding this object does not hold on to a
        // shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
    }

    public final void refresh() {
        DisplayMetrics metrics = this.displayMetrics = context.getResources()
                .getDisplayMetrics();
        // Defaults to 3, so if reading SDK_INT throws, the check below falls back to the fixed
        // value 120.
        int sdkInt = 3;
        try {
            sdkInt = Build.VERSION.SDK_INT;
        } catch (Exception ignored) {
        }
        // Example: on SDK 30 this copies the metrics' densityDpi; on SDK 3 or lower, or when the
        // version can't be read, it is 120.
        this.densityDpiCompat = sdkInt > 3 ? metrics.densityDpi : 120;
        this.densityDpi = this.displayMetrics.densityDpi;

        int sdkInt2 = 3;
        try {
            sdkInt2 = Build.VERSION.SDK_INT;
        } catch (Exception ignored) {
        }
        if (sdkInt2 > 3) {
            int i = context.getApplicationInfo().flags;
        }

        DisplayMetrics currentMetrics = this.displayMetrics;
        int sdkInt3 = 3;
        try {
            sdkInt3 = Build.VERSION.SDK_INT;
        } catch (Exception ignored) {
        }
        if (sdkInt3 > 3) {
            float density = currentMetrics.density;
            int i = context.getApplicationInfo().flags;
        } else {
            int heightPixels = currentMetrics.heightPixels;
        }

        try {
            int resourceId = context.getResources()
                    .getIdentifier("min_screen_width_bucket", "integer", context.getPackageName());
            if (resourceId != 0) {
                context.getResources()
                        .getInteger(resourceId);
            }
        } catch (Throwable ignored) {
        }

        Context applicationContext = context;
        String cachedValue = DeviceIdCache.cachedValue;
        ExecutorService executor = ThreadPools.executor;
        // Both collectors run asynchronously, and refresh returns without waiting for them.
        executor.submit(new DeviceInfoCollector(applicationContext));
        executor.submit(new DeviceIdCollector(context));
        // Reads the kernel boot id; falls back to an empty string
        Process process = null;
        try {
            String[] cmd = new String[]{"/system/bin/cat", "/proc/sys/kernel/random/boot_id"};
            process = Runtime.getRuntime()
                    .exec(cmd);
            // try-with-resources closes the reader before the early return and before the finally
            // block destroys the process.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = reader.readLine();
                if (line != null) {
                    bootId = line.trim();
                    return;
                }
            }
            // Reached only when the process printed no line; a nonzero exit value is then logged.
            process.waitFor();
            int exitValue = process.exitValue();
            if (exitValue != 0) {
                Logger2.logError("b", "Command execution failed, exit value: " + exitValue, null, 1);
            }
        } catch (IOException | InterruptedException e) {
            Logger2.logError("b", "getBootId error", e, 1);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        // Reached after a caught exception or when no line was read, because a successful read has
        // already returned.
        bootId = "";
    }
}
