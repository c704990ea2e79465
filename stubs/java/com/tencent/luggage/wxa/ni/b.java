package com.tencent.luggage.wxa.ni;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game runtime SDK's step timer (obfuscated name; imported as PerfReporter): a starts and b ends a step of an app, keeping its
 * duration.
 */
public final class b {
    private static final Map<String, Long> STARTS = new ConcurrentHashMap<>();
    private static final Map<String, Long> DURATIONS = new ConcurrentHashMap<>();

    private b() {
    }

    public static void a(String appId, String key) {
        STARTS.put(appId + "/" + key, System.currentTimeMillis());
    }

    public static void b(String appId, String key) {
        Long start = STARTS.remove(appId + "/" + key);
        if (start != null) {
            DURATIONS.put(appId + "/" + key, System.currentTimeMillis() - start);
        }
    }
}
