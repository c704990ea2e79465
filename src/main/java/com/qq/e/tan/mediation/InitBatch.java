/*
 * Tracks one initialization run for a single listener. pendingCount starts at the number of
 * networks and drops once per outcome. Reaching zero, or the delayed FinishBatchTask, calls
 * complete. complete uses compare-and-set on finished, so the listener is notified only once.
 */
package com.qq.e.tan.mediation;

import android.os.Looper;

import com.qq.e.tan.adn.AdNetwork;
import com.qq.e.tan.managers.OnAdnInitListener;
import com.qq.e.tan.common.HandlerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class InitBatch {
    public final List messages;
    public final AtomicBoolean finished;
    public final FinishBatchTask timeoutTask;
    public final OnAdnInitListener listener;
    public final AtomicInteger pendingCount;

    public InitBatch(OnAdnInitListener callback, int count) {
        messages = Collections.synchronizedList(new ArrayList());
        finished = new AtomicBoolean(false);
        timeoutTask = new FinishBatchTask(this);
        listener = callback;
        pendingCount = new AtomicInteger(count);
    }

    public static void recordResult(InitBatch initBatch, int adnId) {
        if (!initBatch.finished.get()) {
            AdNetwork network = AdNetwork.fromCode(adnId);
            // Example: if fromCode returns UNKNOWN for id 999, the name recorded is
            // "Unknown(999)".
            String name = network != AdNetwork.UNKNOWN ? network.label : "Unknown(" + adnId + ")";
            synchronized (initBatch.messages) {
                // Names are deduplicated, so two ids that share a label add only one entry.
                if (!initBatch.messages.contains(name)) {
                    initBatch.messages.add(name);
                }
            }
            // Checked again because the batch may have completed while the name was being added.
            if (!initBatch.finished.get()) {
                int count = initBatch.pendingCount.decrementAndGet();
                if (count <= 0) {
                    initBatch.complete();
                }
            }
        }
    }

    public final void complete() {
        if (finished.compareAndSet(false, true)) {
            FinishBatchTask task = timeoutTask;
            if (task == null) {
                Looper looper = HandlerUtil.mainLooper;
            } else {
                // Cancels the pending timeout so it does not run after completion.
                HandlerUtil.getHandler().removeCallbacks(task);
            }
            List messagesCopy;
            synchronized (messages) {
                // The listener gets a copy, so names added later don't change the list it
                // received.
                messagesCopy = new ArrayList(messages);
            }
            if (listener != null) {
                HandlerUtil.post(new CompleteCallbackTask(listener, messagesCopy));
            }
        }
    }
}
