package com.mbridge.msdk.foundation.same.net;

/**
 * Stand-in for the Mintegral (MBridge) SDK: the class the project reaches by reflection to pass a
 * channel tag. The tag is kept as given and not read.
 */
public final class Aa {
    private String channel;

    public Aa() {
    }

    private void b(String channel) {
        this.channel = channel;
    }
}
