package com.qq.e.tan.config;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.mediation2.NetworkConfig;

/**
 * Process-wide switches of the mediation layer: the test mode flag, which also opens the debugger
 * and the session log, the server environment, and the config the debugger's preview loads with.
 */
public final class MediationManager {
    private static final MediationManager INSTANCE = new MediationManager();

    public static volatile boolean testModeEnabled;
    public static volatile boolean initialized;
    public static Context appContext;

    /**
     * Set by the debugger's preview; loads in test mode use mediationConfig instead of the ad
     * unit's own layer config. Both are cleared when the debugger closes.
     */
    public volatile NetworkConfig networkConfig;
    public volatile MediationConfig mediationConfig;
    /**
     * 2 selects the test hosts.
     */
    public int serverEnv;
    public boolean signEnabled;

    public static MediationManager getInstance() {
        return INSTANCE;
    }

    public static void prepare() {
        initialized = true;
    }

    /**
     * The network's ext JSON as handed to its initializer; an empty ext becomes "{}".
     */
    public static String formatParams(String ext) {
        return TextUtils.isEmpty(ext) ? "{}" : ext;
    }
}
