/*
 * Holds one immutable session log record and turns it into a readable line, and into and out of
 * JSON, the form SessionLogger stores on disk.
 */
package com.qq.e.tan.sessionlog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogEntry {
    /**
     * Shared by all entries and by SessionLogger.getLogsForDate to match session-start strings. It
     * uses the default locale at class load.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    public final long timestamp;
    public final long sessionStartTime;
    public final String tag;
    public final String message;
    public final String level;
    public final String posId;

    public LogEntry(long timestamp, long sessionStartTime, String tag, String message, String level, String posId) {
        this.timestamp = timestamp;
        this.sessionStartTime = sessionStartTime;
        this.tag = tag;
        this.message = message;
        this.level = level;
        this.posId = posId;
    }

    public final String toLogLine() {
        String time = timeFormat.format(new Date(timestamp));
        // A null posId prints as empty brackets, e.g. "[time][INFO][][tag] message".
        String pos = (posId != null) ? posId : "";
        // Format: [time][level][posId][tag] message
        return "[" + time + "][" + level + "][" + pos + "][" + tag + "] " + message;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("timestamp", timestamp);
        obj.put("sessionStartTime", sessionStartTime);
        obj.put("tag", tag);
        obj.put("message", message);
        obj.put("level", level);
        obj.put("posId", posId != null ? posId : "");
        return obj;
    }

    /**
     * Returns null if any required key is missing or has the wrong type. A missing posId becomes
     * "" through optString, so a null posId comes back as "".
     */
    public static LogEntry fromJson(JSONObject obj) {
        try {
            return new LogEntry(
                    obj.getLong("timestamp"),
                    obj.getLong("sessionStartTime"),
                    obj.getString("tag"),
                    obj.getString("message"),
                    obj.getString("level"),
                    obj.optString("posId")
            );
        } catch (JSONException e) {
            return null;
        }
    }
}
