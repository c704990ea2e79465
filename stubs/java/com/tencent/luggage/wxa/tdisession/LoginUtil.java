package com.tencent.luggage.wxa.tdisession;

/**
 * Stand-in for the game runtime SDK's login helper: whether the game processes are killed at the next account switch.
 */
public final class LoginUtil {
    public static volatile boolean forceKillAllProcess;

    private LoginUtil() {
    }
}
