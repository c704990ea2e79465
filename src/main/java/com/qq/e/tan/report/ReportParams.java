/*
 * Collects the fields of a report in a JSONObject. ReportEvent.merge later copies them into the
 * event's "ext".
 */
package com.qq.e.tan.report;

import com.qq.e.tan.common.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chainable key/value set of a report; null values are left out.
 */
public final class ReportParams {
    public final JSONObject json;

    public ReportParams() {
        this(new JSONObject());
    }

    public ReportParams(JSONObject json) {
        // A null object is replaced by an empty one, so json is never null.
        this.json = json != null ? json : new JSONObject();
    }

    public ReportParams put(String key, Object value) {
        try {
            // putOpt leaves out null values. A JSON error is only logged, and the chain goes on.
            json.putOpt(key, value);
        } catch (JSONException e) {
            Logger2.log("w", "report param " + key, e, 1);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
