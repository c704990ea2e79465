package com.tencent.luggage.wxa.oi;

import android.util.Log;

import com.tencent.luggage.wxa.protobuf.BaseProtoBuf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game runtime's implementation of {@link OperateWxDataService}: POSTs the request's protobuf bytes
 * to {@link #getServerBase()} + path (header X-Wxa-AppId / X-Wxa-SessionId) on a worker thread and parses the answer.
 * The server base is a setting with no default (the runtime's own server is not named); unset, calls are interrupted.
 */
public class OperateWxDataServiceImpl implements OperateWxDataService {
    private static final String TAG = "OperateWxDataService";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static volatile String serverBase;

    public static void setServerBase(String base) {
        serverBase = base;
    }

    public static String getServerBase() {
        return serverBase;
    }

    @Override
    public <T extends BaseProtoBuf> Call<T> request(String path, String appId, BaseProtoBuf request, Class<T> respClazz) {
        return send(path, appId, null, request, respClazz);
    }

    @Override
    public <T extends BaseProtoBuf> Call<T> sendRequest(String path, String sessionId, BaseProtoBuf request, Class<T> respClazz) {
        return send(path, null, sessionId, request, respClazz);
    }

    private <T extends BaseProtoBuf> Call<T> send(String path, String appId, String sessionId, BaseProtoBuf request,
                                                  Class<T> respClazz) {
        CallImpl<T> call = new CallImpl<>();
        EXECUTOR.execute(() -> {
            try {
                String base = serverBase;
                if (base == null) {
                    call.interrupt("server not set");
                    return;
                }
                byte[] answer = post(base + path, appId, sessionId, request.toByteArray());
                T response = null;
                if (answer.length > 0) {
                    response = respClazz.getDeclaredConstructor().newInstance();
                    response.parseFrom(answer);
                }
                call.respond(response);
            } catch (Exception e) {
                Log.w(TAG, "request " + path + " failed", e);
                call.interrupt(e);
            }
        });
        return call;
    }

    static byte[] post(String url, String appId, String sessionId, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        if (appId != null) {
            conn.setRequestProperty("X-Wxa-AppId", appId);
        }
        if (sessionId != null) {
            conn.setRequestProperty("X-Wxa-SessionId", sessionId);
        }
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        int status = conn.getResponseCode();
        if (status != 200) {
            throw new IOException("HTTP " + status + " from " + url);
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    /** Handlers may be attached before or after the outcome. */
    static final class CallImpl<T> implements Call<T> {
        private OnResponse<T> onResponse;
        private OnInterrupt onInterrupt;
        private boolean done;
        private boolean interrupted;
        private T response;
        private Object reason;

        @Override
        public synchronized Call<T> then(OnResponse<T> handler) {
            onResponse = handler;
            if (done && !interrupted) {
                handler.onResponse(response);
            }
            return this;
        }

        @Override
        public synchronized Call<T> onInterrupt(OnInterrupt handler) {
            onInterrupt = handler;
            if (done && interrupted) {
                handler.onInterrupt(reason);
            }
            return this;
        }

        synchronized void respond(T value) {
            done = true;
            response = value;
            if (onResponse != null) {
                onResponse.onResponse(value);
            }
        }

        synchronized void interrupt(Object why) {
            done = true;
            interrupted = true;
            reason = why;
            if (onInterrupt != null) {
                onInterrupt.onInterrupt(why);
            }
        }
    }
}
