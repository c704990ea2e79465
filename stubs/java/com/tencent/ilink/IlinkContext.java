package com.tencent.ilink;

import android.util.Log;

import com.tencent.ilink.network.IlinkStartConfig;

/**
 * Stand-in for the ilink SDK's process context (com.tencent.ilink): a sign-in and network service. Sessions it makes
 * sign in locally (a non-empty auth code is accepted, an empty one refused) and send their network calls to
 * {@link #getServerBase()}, a setting with no default; unset, network calls fail.
 */
public final class IlinkContext {
    private static final IlinkContext INSTANCE = new IlinkContext();
    private static volatile String serverBase;

    private IlinkStartConfig config;

    private IlinkContext() {
    }

    public static IlinkContext getInstance() {
        return INSTANCE;
    }

    public static void setServerBase(String base) {
        serverBase = base;
    }

    public static String getServerBase() {
        return serverBase;
    }

    public void init(IlinkStartConfig config) {
        this.config = config;
        Log.i("IlinkContext", "init fileDir=" + config.getFileDir());
    }

    public AppSession newAppSession(String appId) {
        return new AppSession(appId);
    }
}
