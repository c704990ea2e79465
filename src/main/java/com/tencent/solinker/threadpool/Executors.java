/*
 * Uses one worker thread, so waiting tasks run one at a time, highest priority first.
 */
package com.tencent.solinker.threadpool;

import java.util.concurrent.ThreadFactory;

public class Executors {

    public static PriorityExecutorService newPrioritySingleThreadPool(ThreadFactory threadFactory) {
        return new PriorityExecutorService(1, threadFactory);
    }
}
