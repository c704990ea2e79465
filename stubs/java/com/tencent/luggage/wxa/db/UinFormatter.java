package com.tencent.luggage.wxa.db;

/**
 * Stand-in for the game runtime SDK's uin formatter for report rows: the uin as an unsigned 32-bit decimal.
 */
public final class UinFormatter {
    private UinFormatter() {
    }

    public static String format(long uin) {
        return Long.toString(uin & 0xFFFFFFFFL);
    }
}
