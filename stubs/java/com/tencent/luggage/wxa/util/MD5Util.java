package com.tencent.luggage.wxa.util;

/**
 * Stand-in for the game runtime SDK's MD5 helper under this spelling: hands on to Md5Util.
 */
public final class MD5Util {
    private MD5Util() {
    }

    public static String getMD5String(String s) {
        return Md5Util.getMD5String(s);
    }
}
