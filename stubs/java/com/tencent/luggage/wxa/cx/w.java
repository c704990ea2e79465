package com.tencent.luggage.wxa.cx;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game runtime SDK's launch step tracker (obfuscated name; imported as WxaInstanceTracker): records each step's state per
 * instance.
 */
public final class w {
    public enum e { GET_WXA_PKG }

    public enum d { START, OK, FAIL }

    private static final List<String> EVENTS = new ArrayList<>();

    private w() {
    }

    public static void a(String instanceId, e step, d state) {
        a(instanceId, step, state, null);
    }

    public static void a(String instanceId, e step, d state, String msg) {
        synchronized (EVENTS) {
            EVENTS.add(instanceId + " " + step + " " + state + (msg == null ? "" : " " + msg));
        }
    }
}
