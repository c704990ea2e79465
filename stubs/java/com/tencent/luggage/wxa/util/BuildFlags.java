package com.tencent.luggage.wxa.util;

/**
 * Stand-in for the game runtime SDK's build flags: a release build.
 */
public final class BuildFlags {
    public static final boolean DEBUG = false;

    private BuildFlags() {
    }
}
