package com.tencent.ilink.network;

/**
 * Stand-in for the ilink SDK's report base info.
 */
public final class IlinkSmcBaseInfo {
}
