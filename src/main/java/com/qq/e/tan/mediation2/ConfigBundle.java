/*
 * Pairs the flattened network list built by MediationConfig.mergeConfigs with the first mediation
 * config that supports semi-auto, or null.
 */
package com.qq.e.tan.mediation2;

import java.util.ArrayList;

public final class ConfigBundle {
    public final ArrayList<NetworkConfig> configs;
    public final MediationConfig semiAutoConfig;

    public ConfigBundle(ArrayList<NetworkConfig> configs, MediationConfig semiAutoConfig) {
        this.configs = configs;
        this.semiAutoConfig = semiAutoConfig;
    }
}
