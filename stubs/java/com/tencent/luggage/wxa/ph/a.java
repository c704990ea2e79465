package com.tencent.luggage.wxa.ph;

/**
 * Stand-in for the game runtime SDK's performance keys (obfuscated name; imported as PerfKeys): t is the package-cache step.
 */
public final class a {
    public static final String t = "pkg_cache_prepare";

    private a() {
    }
}
