package com.qq.e.tan.adapters;

/**
 * Install state of one network's adapter, as the debugger home lists it.
 */
public final class AdnStatus {
    public final String name;
    public final boolean installed;
    public final String version;

    public AdnStatus(String name, boolean installed, String version) {
        this.name = name;
        this.installed = installed;
        this.version = version;
    }
}
