package com.tencent.luggage.wxa.util;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the game runtime SDK's application context holder (imported under wxa.util, base, context, app,
 * common, ri). The context is the one set by {@link #setContext}, else the running Application. While
 * {@link #runAsMainProcess} runs an action (the IPC stand-in's handlers), the process is the main process.
 */
public class AppContextHolder {

    private static Context context;
    private static final ThreadLocal<Boolean> asMainProcess = ThreadLocal.withInitial(() -> false);

    public static void runAsMainProcess(Runnable action) {
        boolean before = asMainProcess.get();
        asMainProcess.set(true);
        try {
            action.run();
        } finally {
            asMainProcess.set(before);
        }
    }

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
    }

    public static Context getContext() {
        if (context != null) {
            return context;
        }
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Application) app;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static String getMainProcessName() {
        Context ctx = getContext();
        return ctx == null ? "" : ctx.getPackageName();
    }

    public static String getProcessName() {
        if (asMainProcess.get()) {
            return getMainProcessName();
        }
        String name = Application.getProcessName();
        return name == null || name.isEmpty() ? getMainProcessName() : name;
    }

    public static boolean isMainProcess() {
        return getMainProcessName().equals(getProcessName());
    }

    public static boolean isSupported() {
        return getContext() != null;
    }
}
