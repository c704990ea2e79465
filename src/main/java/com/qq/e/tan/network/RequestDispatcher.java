/*
 * Sends requests over HttpURLConnection. send queues each call on ThreadPools.executor and runs
 * the blocking execute there. It then passes the parsed status and body, or the thrown exception,
 * to the callback on that same worker thread. execute can also be called directly when the caller
 * already runs off the main thread.
 */
package com.qq.e.tan.network;

import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.common.ThreadPools;
import com.qq.e.tan.http.HttpResponse;
import com.qq.e.tan.request.RequestBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs requests on the worker pool with HttpURLConnection and hands the answer to the callback on
 * that worker thread. Any status is an answer; only a transport failure calls onError.
 */
public final class RequestDispatcher {
    /**
     * The shared dispatcher used by HttpSender and ReportSender.
     */
    public static final RequestDispatcher instance = new RequestDispatcher();
    /**
     * Applies to the connect timeout and the read timeout separately. It is read on every execute,
     * so a change affects only requests executed after it.
     */
    public static int timeoutMillis = 10000;

    /**
     * Entry used by the auction requester.
     */
    public static final class HttpSender {
        public static void send(RequestBase request, int priority, HttpCallback callback) {
            instance.send(request, priority, callback);
        }
    }

    public void send(RequestBase request, int priority, HttpCallback callback) {
        // The work leaves the caller's thread, so callbacks never run on the thread that called
        // send.
        ThreadPools.executor.execute(() -> {
            HttpResponse response;
            try {
                // Any exception from execute, including a timeout, ends up in onError. A null
                // callback makes the request fire-and-forget.
                response = execute(request);
            } catch (Exception e) {
                Logger2.log(1, "gdt_tag_net", "request failed " + request + ": " + e);
                if (callback != null) {
                    callback.onError(e);
                }
                return;
            }
            if (callback != null) {
                callback.onResponse(response);
            }
        });
    }

    /**
     * Blocks until the whole body is read. Any error status still returns a response rather than
     * throwing.
     */
    public static HttpResponse execute(RequestBase request) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            // Only POST writes a body. For any other method code the body is ignored and the
            // connection's default GET is used.
            if (request.method == RequestBase.POST) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The output stream is opened even for a null body, so the POST goes out with an
                // empty body.
                try (OutputStream out = conn.getOutputStream()) {
                    if (request.body != null) {
                        out.write(request.body);
                    }
                }
            }
            int status = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream. That stream can be null,
            // which gives an empty body.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buf = new byte[4096];
                    int n;
                    // read returns -1 at end of stream, which stops the loop.
                    while ((n = stream.read(buf)) > 0) {
                        bytes.write(buf, 0, n);
                    }
                }
            }
            return new HttpResponse(status, bytes.toByteArray());
        } finally {
            // Disconnects even when writing or reading throws, and the exception still reaches the
            // caller.
            conn.disconnect();
        }
    }
}
