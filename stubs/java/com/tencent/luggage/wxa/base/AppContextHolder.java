package com.tencent.luggage.wxa.base;

/**
 * Stand-in for the game runtime SDK's application context holder under this package: the holder of
 * com.tencent.luggage.wxa.util.AppContextHolder.
 */
public final class AppContextHolder extends com.tencent.luggage.wxa.util.AppContextHolder {

    private AppContextHolder() {
    }
}
