package com.bravirix.oversea.newnetwork.http;

import java.util.HashMap;

/**
 * Request timeouts in ms per network type ("wifi", "4g", "3g", "2g"); 0 when not configured.
 */
public final class NetTimeoutConfig {
    private final HashMap<String, Integer> timeouts = new HashMap<>();

    public synchronized void setTimeout(int timeout, String network) {
        timeouts.put(network, timeout);
    }

    public synchronized int getTimeout(String network) {
        Integer t = timeouts.get(network);
        return t == null ? 0 : t;
    }
}
