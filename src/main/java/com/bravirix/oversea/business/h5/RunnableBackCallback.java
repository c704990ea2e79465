/*
 * Adapts a BackgroundTask, held as a plain Runnable, to the back-invoked callback so each back
 * gesture runs it synchronously.
 */
package com.bravirix.oversea.business.h5;

import android.window.OnBackInvokedCallback;

import com.bravirix.comm.log.internal.BackgroundTask;

public final class RunnableBackCallback implements OnBackInvokedCallback {
    public final Runnable action;

    public RunnableBackCallback(BackgroundTask action) {
        this.action = action;
    }

    @Override
    public final void onBackInvoked() {
        this.action.run();
    }
}
