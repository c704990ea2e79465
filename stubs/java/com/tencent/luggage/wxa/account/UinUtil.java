package com.tencent.luggage.wxa.account;

/**
 * Stand-in for the game runtime SDK's uin text form: unsigned decimal.
 */
public final class UinUtil {
    private UinUtil() {
    }

    public static String toUinString(int uin) {
        return Long.toString(uin & 0xFFFFFFFFL);
    }
}
