package com.qq.e.tan.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread helpers. The runOn* methods run at once on the main thread and post from any other.
 */
public final class HandlerUtil {
    public static final Looper mainLooper = Looper.getMainLooper();
    private static final Handler handler = new Handler(mainLooper);

    private HandlerUtil() {
    }

    public static Handler getHandler() {
        return handler;
    }

    public static Handler mainHandler() {
        return handler;
    }

    public static void post(Runnable r) {
        handler.post(r);
    }

    public static void runOnMain(Runnable r) {
        if (Looper.myLooper() == mainLooper) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public static void runOnMainThread(Runnable r) {
        runOnMain(r);
    }

    public static void runOnUiThread(Runnable r) {
        runOnMain(r);
    }
}
