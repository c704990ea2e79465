package com.tencent.luggage.wxa.runtime;

/**
 * Stand-in for the game runtime's runtime info: the version of the dynamically loaded runtime, if one is loaded.
 */
public final class RuntimeInfoProvider {

    private static RuntimeInfoProvider current;

    private final String dynamicVersion;

    public RuntimeInfoProvider(String dynamicVersion) {
        this.dynamicVersion = dynamicVersion;
    }

    public static RuntimeInfoProvider current() {
        return current;
    }

    public static void setCurrent(RuntimeInfoProvider provider) {
        current = provider;
    }

    public String dynamicVersion() {
        return dynamicVersion;
    }
}
