package com.tencent.luggage.wxa.report

/**
 * Counters about the host kept with an instance's state.
 */
class HostStats {
    var launchCount: Int = 0
    var lastLaunchTime: Long = 0L
}
