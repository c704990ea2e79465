/*
 * Starts one background HandlerThread when the class loads and exposes a Handler on its looper, so
 * posted tasks run one at a time off the main thread.
 */
package com.qq.e.tan.runtime;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 工作类Handler
 */
@SuppressWarnings("unused")
public abstract class WorkerHandler {
    public static final Handler workerHandler;

    static {
        final HandlerThread handlerThread = new HandlerThread("GDTAirbagThread");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
    }
}
