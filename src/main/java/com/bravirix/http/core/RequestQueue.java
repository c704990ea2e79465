/*
 * Keeps request bookkeeping: a concurrent response queue, lists of waiting, active and finished
 * interceptors, two ActivityWrapper lanes, 15-second connect and read timeouts, and a limit of 2
 * concurrent requests. The constructor creates an HttpInterceptor bound to this queue and puts it
 * in the waiting list. enqueue adds listeners to that dispatcher.
 */
package com.bravirix.http.core;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class RequestQueue {
    public final ConcurrentLinkedQueue responseQueue;

    public final HttpInterceptor dispatcher;

    public final int connectTimeout;
    public final int readTimeout;
    public final ArrayList waitingRequests;
    public final ArrayList<Interceptor> activeRequests;
    public final ArrayList<Interceptor> finishedRequests;
    public final ActivityWrapper primaryLane;
    public final ActivityWrapper secondaryLane;

    public int maxConcurrent;

    public RequestQueue() {
        this.connectTimeout = 15000;
        this.readTimeout = 15000;
        this.maxConcurrent = 2;

        waitingRequests = new ArrayList<>();
        activeRequests = new ArrayList<>();
        finishedRequests = new ArrayList<>();

        responseQueue = new ConcurrentLinkedQueue();

        dispatcher = new HttpInterceptor(this);
        waitingRequests.add(dispatcher);

        primaryLane = new ActivityWrapper(0);
        secondaryLane = new ActivityWrapper(1);
    }

    /**
     * Both adders lock on the queue object, so concurrent adds to the same ArrayList don't
     * interleave.
     */
    public final void addActive(Interceptor interceptor) {
        synchronized (this) {
            activeRequests.add(interceptor);
        }
    }

    public final void addFinished(Interceptor interceptor) {
        synchronized (this) {
            finishedRequests.add(interceptor);
        }
    }

    public final void enqueue(RequestListener requestListener) {
        dispatcher.listeners.add(requestListener);
    }
}
