package com.tencent.luggage.wxa.base;

/**
 * Stand-in for the game runtime SDK's logger under this package: the logger of com.tencent.luggage.wxa.util.AppLog.
 */
public final class AppLog extends com.tencent.luggage.wxa.util.AppLog {

    private AppLog() {
    }
}
