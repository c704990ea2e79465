/*
 * Polls a condition every 20 ms for up to 10 s, idling the Robolectric main looper between checks
 * so that posted callbacks can run, and fails with an AssertionError naming what was awaited.
 */
package com.tencent.luggage.services;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Waits for work done on other threads, running the main looper meanwhile. */
final class Waits {
    private Waits() {
    }

    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The condition is tested before the deadline, so a condition that is already true returns
        // at once without idling.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
