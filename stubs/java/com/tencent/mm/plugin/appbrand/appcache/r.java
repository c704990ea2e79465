package com.tencent.mm.plugin.appbrand.appcache;

/**
 * Stand-in for the game runtime's code package cache (obfuscated name; imported as PkgCache): a.a() readies it, b()
 * gives the cache a runtime keeps.
 */
public class r {
    public static final Init a = new Init();
    private static final r CACHE = new r();
    private static volatile boolean ready;

    public static final class Init {
        public void a() {
            ready = true;
        }
    }

    public static r b() {
        return CACHE;
    }
}
