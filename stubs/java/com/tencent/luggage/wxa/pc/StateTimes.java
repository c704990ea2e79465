package com.tencent.luggage.wxa.pc;

/**
 * Stand-in for the game runtime SDK's state timing table: when a state code was last entered; the stand-in runtime
 * records no state changes, so every state reads 0.
 */
public final class StateTimes {
    private StateTimes() {
    }

    public static long forState(int stateCode) {
        return 0L;
    }
}
