package com.tencent.luggage.wxa.runtime;

/**
 * Stand-in for the game runtime SDK's runtime instance type: one running game, by appId.
 */
public class AppRuntime {
    private final String appId;

    public AppRuntime(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
