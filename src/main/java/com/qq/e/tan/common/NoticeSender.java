package com.qq.e.tan.common;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fires win, loss and impression notice URLs with a GET on a worker thread; the answer is ignored.
 */
public final class NoticeSender {

    private NoticeSender() {
    }

    public static void send(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ThreadPools.executor.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                Logger2.log(1, "f", "notice " + conn.getResponseCode() + " " + url);
                conn.disconnect();
            } catch (Exception e) {
                Logger2.log("f", "notice failed: " + url, e, 1);
            }
        });
    }
}
