package com.tencent.luggage.wxa.report;

import com.tencent.luggage.wxa.util.AppLog;
import com.tencent.mm.plugin.appbrand.profile.KvReporter;

/**
 * One KV report row: a report id and a comma-joined record. report() hands the record to the runtime's KV reporter
 * when shouldReport() allows it.
 */
public abstract class BaseReportEvent {

    private static final String TAG = "MicroMsg.BaseReportEvent";

    private String content = "";

    public abstract int getReportId();

    /** The record sent; by default the log string. */
    public String toReportString() {
        return toLogString();
    }

    public String toLogString() {
        return "";
    }

    public boolean isRealtime() {
        return false;
    }

    public boolean shouldReport() {
        return true;
    }

    public void report() {
        if (!shouldReport()) {
            return;
        }
        String data = toReportString();
        AppLog.d(TAG, "report id=%d, %s", getReportId(), data);
        KvReporter.report(getReportId(), data, isRealtime(), false, false);
    }

    /** A null value becomes empty; with escape set, commas become spaces so the value cannot split the record. */
    protected String sanitize(String key, String value, boolean escape) {
        if (value == null) {
            return "";
        }
        return escape ? value.replace(',', ' ') : value;
    }

    /** Seconds since the epoch. */
    protected long currentTime() {
        return System.currentTimeMillis() / 1000L;
    }

    protected long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Named durations and timestamps a report records beside its row, e.g. "CostTimeMs". */
    private final java.util.Map<String, Long> durations = new java.util.LinkedHashMap<>();
    private final java.util.Map<String, Long> timestamps = new java.util.LinkedHashMap<>();

    protected void recordDuration(String name, long durationMs) {
        durations.put(name, durationMs);
    }

    protected void recordTimestamp(String name, long timestampMs) {
        timestamps.put(name, timestampMs);
    }

    public java.util.Map<String, Long> getDurations() {
        return durations;
    }

    public java.util.Map<String, Long> getTimestamps() {
        return timestamps;
    }

    protected void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
