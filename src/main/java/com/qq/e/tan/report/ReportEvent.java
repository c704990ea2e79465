/*
 * Builds one report as a JSONObject that carries event_id and ts from construction. put stores
 * fields at the top level. merge copies a ReportParams set into a nested "ext" object. Each
 * returns this for chaining, and JSON errors are logged but never thrown.
 */
package com.qq.e.tan.report;

import com.qq.e.tan.common.Logger2;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One report: its event id, the time it was made, and its fields. merge adds params into "ext".
 */
public final class ReportEvent {
    public final int eventId;
    public final JSONObject json = new JSONObject();

    public ReportEvent(int eventId) {
        this.eventId = eventId;
        put("event_id", eventId);
        put("ts", System.currentTimeMillis());
    }

    public ReportEvent put(String key, Object value) {
        try {
            // putOpt skips a null value, so fields such as an absent error code are left out
            // instead of written as null.
            json.putOpt(key, value);
        } catch (JSONException e) {
            Logger2.log("w", "report field " + key, e, 1);
        }
        return this;
    }

    public ReportEvent merge(ReportParams params) {
        // With null or empty params no "ext" object is added.
        if (params == null || params.json.length() == 0) {
            return this;
        }
        // Reuses an existing "ext", so repeated merges accumulate and a later value for the same
        // key overwrites the earlier one.
        JSONObject ext = json.optJSONObject("ext");
        if (ext == null) {
            ext = new JSONObject();
            put("ext", ext);
        }
        for (Iterator<String> it = params.json.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                ext.put(key, params.json.opt(key));
            } catch (JSONException e) {
                Logger2.log("w", "report merge " + key, e, 1);
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
