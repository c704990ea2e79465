package com.tencent.luggage.wxa.ri;

import android.content.Context;

/**
 * Stand-in for the game runtime SDK's application context holder under this package: hands on to
 * com.tencent.luggage.wxa.util.AppContextHolder.
 */
public final class AppContextHolder {

    public static Context getContext() {
        return com.tencent.luggage.wxa.util.AppContextHolder.getContext();
    }

    public static Context getAppContext() {
        return com.tencent.luggage.wxa.util.AppContextHolder.getAppContext();
    }

    public static String getMainProcessName() {
        return com.tencent.luggage.wxa.util.AppContextHolder.getMainProcessName();
    }

    public static boolean isMainProcess() {
        return com.tencent.luggage.wxa.util.AppContextHolder.isMainProcess();
    }

    public static boolean isSupported() {
        return com.tencent.luggage.wxa.util.AppContextHolder.isSupported();
    }
}
