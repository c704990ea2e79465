/*
 * Executor that posts each Runnable to a Handler on the main Looper, so execute returns at once
 * and the work runs later on the UI thread.
 */
package com.bravirix.http.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void execute(Runnable commandThreadRunnable) {
        mainHandler.post(commandThreadRunnable);
    }

}
