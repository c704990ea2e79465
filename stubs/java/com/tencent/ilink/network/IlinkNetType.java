package com.tencent.ilink.network;

/**
 * Stand-in for the ilink SDK's network types.
 */
public enum IlinkNetType {
    kIlinkShortlink, kIlinkLonglink
}
