package com.tencent.luggage.wxa.base;

/**
 * Stand-in for the game runtime SDK's build info: the client version number it reports.
 */
public final class BuildInfo {
    public static int clientVersion = 0x10000;

    private BuildInfo() {
    }
}
