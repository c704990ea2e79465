/*
 * Holds the mutable state of one cycle timer: its status, interval, Timer and handler.
 */
package com.bravirix.oversea.comm;

import java.util.Timer;

public final class CycleTimerState {

    public static boolean running;

    public int status = 2;
    public long interval = 0L;
    public Timer timer = null;
    public NetDetectHandler handler = null;
}
