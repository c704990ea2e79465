package com.qq.e.tan.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads the advertising id once, through the Play services client when it is present. When the
 * lookup ends, with or without an id, fetched is set and the waiting callbacks run on the main
 * thread.
 */
public final class GaidFetcher {
    public static final AtomicBoolean fetched = new AtomicBoolean(false);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final List<Runnable> pendingCallbacks = new CopyOnWriteArrayList<>();
    public static volatile String gaid = "";
    private static final AtomicBoolean started = new AtomicBoolean(false);

    private GaidFetcher() {
    }

    public static void fetch(Context context) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        ThreadPools.executor.execute(() -> {
            try {
                Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                Object id = info.getClass().getMethod("getId").invoke(info);
                gaid = id == null ? "" : String.valueOf(id);
            } catch (Throwable t) {
                Logger2.log(1, "d", "GAID not available: " + t);
            }
            fetched.set(true);
            List<Runnable> callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.removeAll(callbacks);
            for (Runnable callback : callbacks) {
                mainHandler.post(new PostedCallback(callback));
            }
        });
    }
}
