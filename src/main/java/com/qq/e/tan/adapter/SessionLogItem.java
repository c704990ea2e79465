package com.qq.e.tan.adapter;

/**
 * One session in the debugger's session log list: its start time and the mediation id it loaded.
 */
public final class SessionLogItem {
    public final String sessionId;
    public final String mediationId;

    public SessionLogItem(String sessionId, String mediationId) {
        this.sessionId = sessionId;
        this.mediationId = mediationId;
    }
}
