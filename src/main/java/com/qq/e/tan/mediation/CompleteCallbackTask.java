/*
 * Runnable that passes the batch's list of initialized network names to the listener's
 * onAdnInitComplete; InitBatch.complete posts it through HandlerUtil.
 */
package com.qq.e.tan.mediation;

import com.qq.e.tan.managers.OnAdnInitListener;

import java.util.List;

public final class CompleteCallbackTask implements Runnable {

    public final OnAdnInitListener listener;

    public final List messages;

    public CompleteCallbackTask(OnAdnInitListener listener, List messages) {
        this.listener = listener;
        this.messages = messages;
    }

    @Override
    public final void run() {
        listener.onAdnInitComplete(messages);
    }
}
