package com.bravirix.oversea.comm;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Named timers: start, then stop or mark; elapsed and getDuration give the ms between start and
 * the last stop/mark (or now while running), 0 for an unknown name.
 */
public abstract class PerfTimer {
    private static final ConcurrentHashMap<String, long[]> TIMERS = new ConcurrentHashMap<>();

    public static void start(String name) {
        if (name != null) {
            TIMERS.put(name, new long[]{System.currentTimeMillis(), 0L});
        }
    }

    public static void stop(String name) {
        mark(name);
    }

    public static void mark(String name) {
        long[] t = name == null ? null : TIMERS.get(name);
        if (t != null) {
            t[1] = System.currentTimeMillis();
        }
    }

    public static long elapsed(String name) {
        long[] t = name == null ? null : TIMERS.get(name);
        if (t == null) {
            return 0L;
        }
        return (t[1] == 0L ? System.currentTimeMillis() : t[1]) - t[0];
    }

    public static long getDuration(String name) {
        return elapsed(name);
    }
}
