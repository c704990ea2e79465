package com.tencent.luggage.wxa.network;

import android.content.Context;

/**
 * Stand-in for the game runtime's network type helper under this package: hands on to
 * com.tencent.luggage.wxa.util.NetworkUtil.
 */
public final class NetworkUtil {

    public static String getNetworkType(Context context) {
        return com.tencent.luggage.wxa.util.NetworkUtil.getNetTypeString(context);
    }
}
