package com.tencent.luggage.wxa.debug;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game runtime's per-game debug switch.
 */
public final class DebugConfig {

    private static final Map<String, Boolean> ENABLED = new ConcurrentHashMap<>();

    public static boolean isDebugEnabled(String appId) {
        return appId != null && Boolean.TRUE.equals(ENABLED.get(appId));
    }

    public static void setDebugEnabled(String appId, boolean enabled) {
        if (appId != null) {
            ENABLED.put(appId, enabled);
        }
    }
}
