package com.tencent.ilink.network;

/**
 * Stand-in for the ilink SDK's running modes.
 */
public enum IlinkRunningMode {
    kIlinkAppMode, kIlinkServiceMode
}
