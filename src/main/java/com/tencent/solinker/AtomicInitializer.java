/*
 * A boolean flag for one-time initialization, on which waitInit blocks for at most 800 ms until
 * setInited wakes it; all three methods hold the instance monitor.
 */
package com.tencent.solinker;

import java.util.concurrent.atomic.AtomicBoolean;

public class AtomicInitializer extends AtomicBoolean {
    /**
     * Set only while a thread is inside waitInit, so setInited skips notifyAll when nobody waits.
     */
    private volatile boolean  isWait = false;

    public AtomicInitializer(boolean initialValue) {
        super(initialValue);
    }

    public synchronized void setInited() {
        set(true);
        if (isWait) {
            notifyAll();
        }
    }

    public synchronized boolean hasInited() {
        return get();
    }

    public synchronized void waitInit() {
        isWait = true;
        try {
            wait(800);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isWait = false;
        }
    }
}
