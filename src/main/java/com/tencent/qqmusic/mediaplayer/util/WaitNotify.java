package com.tencent.qqmusic.mediaplayer.util;

/**
 * Blocks a thread while a condition holds; doNotify wakes it.
 */
public class WaitNotify {
    private static final String TAG = "WaitNotify";

    private final Object mLock = new Object();
    private volatile boolean mWaiting = false;

    public interface WaitListener {
        boolean keepWaiting();
    }

    /**
     * Waits while listener.keepWaiting() holds, checking it again every waitTimeMs; a line is
     * logged after every logCount checks. doNotify ends the wait at once.
     */
    public void doWait(long waitTimeMs, int logCount, WaitListener listener) {
        synchronized (mLock) {
            mWaiting = true;
            try {
                int count = 0;
                while (mWaiting && listener.keepWaiting()) {
                    mLock.wait(waitTimeMs);
                    if (++count % Math.max(logCount, 1) == 0) {
                        Logger.d(TAG, "still waiting, checks = " + count);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                mWaiting = false;
            }
        }
    }

    public void doNotify() {
        synchronized (mLock) {
            mWaiting = false;
            mLock.notifyAll();
        }
    }

    public boolean isWaiting() {
        return mWaiting;
    }
}
