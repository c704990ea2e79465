/*
 * Each send runs the queue's interceptor chain for one request on a shared worker pool. It then
 * posts an HttpTask to the main thread, which turns the answer into a callback. The post sits in a
 * finally block, so the callback side runs even when the chain throws. The exception itself still
 * leaves the worker after the post.
 */
package com.bravirix.http.circinushttp;

import android.content.Context;

import com.bravirix.http.core.InterceptResult;
import com.bravirix.http.core.MainThreadExecutor;
import com.bravirix.http.core.NetTaskRunnable;
import com.bravirix.http.core.RequestQueue;
import com.bravirix.oversea.newnetwork.http.HttpRequest;
import com.bravirix.oversea.newnetwork.http.HttpResultHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends requests through its queue's interceptor chain on a worker thread and hands each answer to
 * the request's callback on the main thread. A request sent without a callback answers callback.
 */
public final class RequestSender {
    /**
     * A cached pool creates threads on demand and reuses idle ones; daemon threads do not keep the
     * process alive.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "bravirix-http");
        t.setDaemon(true);
        return t;
    });
    private static final MainThreadExecutor MAIN = new MainThreadExecutor();

    public String baseKey = "";
    public String iv = "";
    public Context context;
    public final RequestQueue requestQueue = new RequestQueue();
    public HttpCallback reportCallback;
    public HttpCallback callback;
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public boolean optionalInterceptorEnabled = false;

    public void addHandler(TypedHandler handler) {
        requestQueue.addActive(handler);
    }

    public void send(final HttpRequest request, HttpCallback requestCallback) {
        // The fallback is chosen on the calling thread, so a later change to callback does not
        // affect a request already sent. If both are null, HttpTask delivers nothing.
        final HttpCallback target = requestCallback != null ? requestCallback : callback;
        WORKERS.execute(() -> {
            com.bravirix.http.core.HttpResponse answer = null;
            try {
                InterceptResult result = new HttpResultHandler(requestQueue, request).applyInterceptors(false);
                answer = result != null ? result.response : null;
            } finally {
                MAIN.execute(new NetTaskRunnable(new HttpTask(request, target), answer, 0));
            }
        });
    }
}
