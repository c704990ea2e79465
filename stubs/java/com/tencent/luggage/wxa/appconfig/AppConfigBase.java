package com.tencent.luggage.wxa.appconfig;

/**
 * Stand-in for the game runtime SDK's launch config base: the game process index it runs in.
 */
public class AppConfigBase {
    public int processIndex;

    public int getProcessIndex() {
        return processIndex;
    }
}
