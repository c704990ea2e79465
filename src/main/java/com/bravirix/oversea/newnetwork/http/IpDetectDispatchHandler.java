package com.bravirix.oversea.newnetwork.http;

/**
 * Told the outcome of one IP speed test (NetTaskRunnable type 2).
 */
public interface IpDetectDispatchHandler {
    void onIpMeasured(String ip, boolean usable, float speed);
}
