/*
 * Runs a task, together with a handler for exceptions it throws.
 */
package com.tencent.qqmusic.mediaplayer;

public interface QMThreadExecutor {
    void execute(Runnable runnable, Thread.UncaughtExceptionHandler handler);
}
