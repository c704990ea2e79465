package com.qq.e.tan.util;

/**
 * The device id read by DeviceIdCollector; null until it has run.
 */
public abstract class DeviceIdCache {
    public static volatile String cachedValue;
}
