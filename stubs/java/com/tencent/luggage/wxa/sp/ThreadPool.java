package com.tencent.luggage.wxa.sp;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the game runtime's task poster: runs posted UI work on the main thread.
 */
public final class ThreadPool {

    public static final ThreadPool instance = new ThreadPool();

    private final Handler main = new Handler(Looper.getMainLooper());

    public void post(Runnable r) {
        main.post(r);
    }
}
