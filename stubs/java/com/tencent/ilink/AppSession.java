package com.tencent.ilink;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ilink SDK's app session: one signed-in app, with its auth manager and network managers.
 */
public class AppSession {

    public interface SessionTimeoutCallback {
        void onSessionTimeout();
    }

    private final String appId;
    private final AuthManager authManager = new AuthManager();
    private final Map<String, SessionTimeoutCallback> timeoutCallbacks = new ConcurrentHashMap<>();
    private volatile boolean destroyed;

    AppSession(String appId) {
        this.appId = appId;
    }

    public String appId() {
        return appId;
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    public NetworkManager newNetworkManager() {
        return new NetworkManager(authManager);
    }

    public void subscribeSessionTimeoutEvent(String key, SessionTimeoutCallback callback) {
        timeoutCallbacks.put(key, callback);
    }

    public void unsubscribeSessionTimeoutEvent(String key) {
        timeoutCallbacks.remove(key);
    }

    public void manualDestroy() {
        destroyed = true;
    }
}
