/*
 * Registers a RunnableBackCallback on a back-invoked dispatcher at priority 0, which is the
 * platform's default priority.
 */
package com.bravirix.oversea.business.h5;

import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbackHelper {
    public static void registerBackCallback(
            OnBackInvokedDispatcher dispatcher, RunnableBackCallback callback
    ) {
        dispatcher.registerOnBackInvokedCallback(0, callback);
    }
}
