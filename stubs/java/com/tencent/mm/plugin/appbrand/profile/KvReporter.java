package com.tencent.mm.plugin.appbrand.profile;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game runtime's KV reporter: keeps each report (id and record) in memory and logs it.
 */
public final class KvReporter {

    /** One report handed to the reporter. */
    public static final class Entry {
        public final int id;
        public final String content;

        Entry(int id, String content) {
            this.id = id;
            this.content = content;
        }
    }

    private static final List<Entry> REPORTS = new ArrayList<>();

    /** Where reports are also posted ("id,content" to base + /stub/kvreport); unset, they stay in memory. */
    private static volatile String serverBase;

    public static void setServerBase(String base) {
        serverBase = base;
    }

    private static void post(String base, int id, String content) {
        new Thread(() -> {
            try {
                java.net.HttpURLConnection conn =
                        (java.net.HttpURLConnection) new java.net.URL(base + "/stub/kvreport").openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (java.io.OutputStream out = conn.getOutputStream()) {
                    out.write((id + "," + content).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
                conn.getResponseCode();
                conn.disconnect();
            } catch (java.io.IOException e) {
                Log.w("KvReporter", "post " + id + " failed", e);
            }
        }, "kvreport").start();
    }

    public static void report(int id, String content, boolean realtime, boolean important, boolean immediately) {
        synchronized (REPORTS) {
            REPORTS.add(new Entry(id, content));
        }
        Log.i("KvReporter", id + " " + content);
        String base = serverBase;
        if (base != null) {
            post(base, id, content);
        }
    }

    public static List<Entry> reports() {
        synchronized (REPORTS) {
            return new ArrayList<>(REPORTS);
        }
    }
}
