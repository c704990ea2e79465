package com.tencent.ilink.network;

/**
 * Stand-in for the ilink SDK's log levels.
 */
public enum IlinkLogLevel {
    kIlinkLogLevelDebug, kIlinkLogLevelInfo, kIlinkLogLevelWarn, kIlinkLogLevelError
}
