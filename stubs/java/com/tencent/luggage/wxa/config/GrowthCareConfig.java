package com.tencent.luggage.wxa.config;

/**
 * Stand-in for the game runtime's growth care page component: whether the growth care entry is on for the page.
 */
public class GrowthCareConfig {

    private final boolean enabled;

    public GrowthCareConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
