package com.tencent.luggage.wxa.codec;

/**
 * Stand-in for the game runtime SDK's uin encoder for report rows: the uin as an unsigned 32-bit decimal.
 */
public final class UinCodec {
    private UinCodec() {
    }

    public static String encode(long uin) {
        return Long.toString(uin & 0xFFFFFFFFL);
    }
}
