package com.tencent.ilink.network;

/**
 * Stand-in for the ilink SDK's KV report row.
 */
public final class IlinkKvReportInfo {
    public int logId;
    public String value = "";
}
