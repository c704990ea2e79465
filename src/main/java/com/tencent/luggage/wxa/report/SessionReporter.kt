package com.tencent.luggage.wxa.report

/**
 * Per-session counters kept with an instance's state.
 */
object SessionReporter {
    class SessionStats {
        var pageCount: Int = 0
        var jsApiCallCount: Int = 0
        var foregroundTimeMs: Long = 0L
    }
}
