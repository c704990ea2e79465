package com.qq.e.tan.mediation;

import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.report.ReportParams;
import com.qq.e.tan.report.ReportSender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Ad-level reports. extraInfos maps an adapter's hashCode to the report fields of its win.
 */
public final class AdReporter {
    public static final ConcurrentHashMap extraInfos = new ConcurrentHashMap();

    private AdReporter() {
    }

    public static void report(int eventId, ReportParams params) {
        if (params != null) {
            prepareExtra(params.json);
        }
        ReportSender.send(eventId, null, null, params);
    }

    public static void reportEvent(int eventId, ReportParams params) {
        report(eventId, params);
    }

    /**
     * Drops keys whose value is JSON null or an empty string.
     */
    public static void prepareExtra(JSONObject json) {
        if (json == null) {
            return;
        }
        List<String> empty = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = json.opt(key);
            if (value == null || value == JSONObject.NULL || "".equals(value)) {
                empty.add(key);
            }
        }
        for (String key : empty) {
            json.remove(key);
        }
    }

    /**
     * A banner that was loaded and dropped without an impression.
     */
    public static void reportStayDuration(NetworkConfig config, long durationMillis) {
        report(1180008, durationParams(config, durationMillis));
    }

    /**
     * An interstitial show that ended without an impression.
     */
    public static void reportShowDuration(NetworkConfig config, long durationMillis) {
        report(1180009, durationParams(config, durationMillis));
    }

    /**
     * A rewarded show that ended without an impression.
     */
    public static void reportPlayDuration(NetworkConfig config, long durationMillis) {
        report(1180010, durationParams(config, durationMillis));
    }

    private static ReportParams durationParams(NetworkConfig config, long durationMillis) {
        return new ReportParams()
                .put("mediation_id", config.mediationId)
                .put("adnet_id", config.adnetId)
                .put("placement_id", config.placementId)
                .put("trace_id", config.extra)
                .put("du", Math.min(durationMillis, 3600000L));
    }
}
