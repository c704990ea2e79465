package com.tencent.luggage.wxa.sc;

/**
 * Stand-in for the game runtime SDK's pipeline end callbacks (obfuscated name; imported as TaskCallback): b is told the value, a the interruption.
 */
public final class d {
    private d() {
    }

    public interface b {
        void onTerminate(Object value);
    }

    public interface a {
        void onInterrupt(Object reason);
    }
}
