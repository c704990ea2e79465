package com.tencent.luggage.wxa.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game runtime SDK's thread pool: execute runs on a worker, post on the main thread.
 */
public final class ThreadPool {
    public static final ThreadPool INSTANCE = new ThreadPool();
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    public void execute(Runnable r) {
        WORKERS.execute(r);
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
