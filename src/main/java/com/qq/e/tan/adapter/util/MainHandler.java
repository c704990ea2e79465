package com.qq.e.tan.adapter.util;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static volatile Handler mainHandler;

    private static final Looper mainLooper = Looper.getMainLooper();

    /**
     * The Handler is created lazily on the main looper. The volatile field makes the
     * double-checked locking publish a fully built Handler to other threads.
     */
    private static Handler getMain() {
        if (mainHandler == null) {
            synchronized (MainHandler.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(mainLooper);
                }
            }
        }

        return mainHandler;
    }

    /**
     * If is currently in main thread, will run immediately, else will post.
     */
    public static boolean postIfNotMain(Runnable r) {
        if (r == null) {
            return false;
        }

        // On the main thread the runnable runs synchronously before this returns, so callers must
        // not rely on it running later.
        if (Thread.currentThread() == mainLooper.getThread()) {
            r.run();
            return true;
        }

        return post(r);
    }

    /**
     * Add a new Runnable to the message queue.
     *
     * @param r The Runnable that will be executed.
     * @return true if the Runnable was placed into the message queue, else false.
     */
    public static boolean post(Runnable r) {
        return getMain().post(r);
    }

}
