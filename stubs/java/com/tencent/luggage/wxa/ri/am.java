package com.tencent.luggage.wxa.ri;

/**
 * Stand-in for the game runtime SDK's clock (obfuscated name; imported as TimeUtil): b() milliseconds, d() the same as text.
 */
public final class am {
    private am() {
    }

    public static long b() {
        return System.currentTimeMillis();
    }

    public static String d() {
        return String.valueOf(System.currentTimeMillis());
    }
}
