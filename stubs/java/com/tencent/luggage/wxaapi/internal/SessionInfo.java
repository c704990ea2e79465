package com.tencent.luggage.wxaapi.internal;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the game runtime SDK's login session: sessionKey holds the session of the stand-in auth (set by
 * WxaApiImpl.sendCustomAuth, empty when not logged in).
 */
public final class SessionInfo {
    public static final SessionInfo instance = new SessionInfo();

    public final AtomicReference<String> sessionKey = new AtomicReference<>("");

    private SessionInfo() {
    }
}
