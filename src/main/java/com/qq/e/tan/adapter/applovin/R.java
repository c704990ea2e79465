package com.qq.e.tan.adapter.applovin;

/**
 * Minimal R class for AppLovin module
 */
public final class R {
    private R() {
        // Private constructor to prevent instantiation
    }
}
