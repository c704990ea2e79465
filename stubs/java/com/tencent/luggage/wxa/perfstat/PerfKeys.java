package com.tencent.luggage.wxa.perfstat;

/**
 * Stand-in for the game runtime's performance measurement keys.
 */
public final class PerfKeys {
}
