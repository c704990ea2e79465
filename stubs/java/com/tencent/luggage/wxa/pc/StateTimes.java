package com.tencent.luggage.wxa.pc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game runtime SDK's state timing table: when each state code was last entered (0 if never).
 */
public final class StateTimes {
    private static final Map<Integer, Long> TIMES = new ConcurrentHashMap<>();

    private StateTimes() {
    }

    public static void enter(int stateCode) {
        TIMES.put(stateCode, System.currentTimeMillis());
    }

    public static long forState(int stateCode) {
        Long t = TIMES.get(stateCode);
        return t == null ? 0L : t;
    }
}
