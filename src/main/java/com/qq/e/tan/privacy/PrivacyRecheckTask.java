/*
 * Reloads the checker's store from preferences, then schedules the next run 30 minutes later.
 */
package com.qq.e.tan.privacy;

/**
 * 周期性隐私重新检查任务，每次执行时刷新本地 store 并重新排期下一次检查。
 */
public final class PrivacyRecheckTask implements Runnable {

    public final PrivacyChecker checker;

    public PrivacyRecheckTask(PrivacyChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        PrivacyChecker c = checker;
        // If the reload throws, the reschedule below is never reached and the chain stops.
        c.store.loadFromPrefs();
        c.scheduleRecheck();
    }
}
