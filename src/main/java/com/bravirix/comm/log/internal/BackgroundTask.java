/*
 * Runs one of several small jobs on whatever thread executes it, picking the job by the kind code
 * given at construction and casting the stored target to the type that job expects. Kind 0 flushes
 * a log buffer and reschedules it, 1 forwards a back event to a web activity, 2 runs pending web
 * view work, 3 resolves host names, and any other kind sends a request after a random wait.
 */
package com.bravirix.comm.log.internal;

import android.util.Log;

import com.bravirix.comm.CTILog;
import com.bravirix.comm.log.LogFileManager;
import com.bravirix.http.circinushttp.RequestSender;
import com.bravirix.http.core.ActivityWrapper;
import com.bravirix.oversea.business.h5.CTIWebActivity;
import com.bravirix.oversea.business.h5.webview.MWebView;
import com.bravirix.oversea.newnetwork.http.HttpResultHandler;
import com.bravirix.oversea.newnetwork.http.ReporterHolder;
import com.bravirix.oversea.newnetwork.http.NetworkManager2;
import com.bravirix.oversea.newnetwork.model.RequestModel;
import com.bravirix.oversea.newnetwork.model.ResponseCallback;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public final class BackgroundTask implements Runnable {
    /**
     * Only meaningful together with kind; a target whose type does not match the kind makes run
     * throw ClassCastException.
     */
    public final Object target;
    public final int kind;

    public BackgroundTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LogBuffer logBuffer = (LogBuffer) target;
                try {
                    LogFileManager.logDebug("auto flush");
                    logBuffer.flush();
                } catch (Throwable t) {
                    LogFileManager.logError("auto flush error: " + t.getMessage());
                } finally {
                    if (logBuffer.handler != null) {
                        logBuffer.handler.postDelayed(logBuffer.flushTask, 15000L);
                    }
                }
                return;

            case 1:
                CTILog.i("CTIWebActivity", "OnBackInvokedCallback triggered");
                ((CTIWebActivity) target).handleBack("invoked");
                return;

            case 2:
                MWebView.runPending((MWebView) target);
                return;

            case 3:
                // Resolve each host in advance to warm up the DNS cache.
                HttpResultHandler httpResultHandler = (HttpResultHandler) target;
                // The handler's delegate must hold the host names; resolved addresses are
                // discarded, and a host that fails to resolve is logged and skipped without ending
                // the loop.
                ArrayList<String> dns = ((ArrayList<String>) httpResultHandler.delegate);
                for (int i = 0; i < dns.size(); i++) {
                    try {
                        InetAddress.getAllByName(dns.get(i));
                    } catch (UnknownHostException e) {
                        Log.e("DnsManager", "prefetchDns exception.");
                    }
                }

                return;

            default:
                // Random delay of up to one minute before sending the request.
                double randomDelay = Math.random() * 60 * 1000;

                CTILog.d("wait time", "" + (long) randomDelay);

                try {
                    Thread.sleep((long) randomDelay);
                    NetworkManager2 networkManager = ReporterHolder.reporter;
                    ActivityWrapper callback = new ActivityWrapper(target, 3);
                    networkManager.getClass();
                    RequestModel request = new RequestModel();
                    request.prepare();
                    ResponseCallback dispatcher = new ResponseCallback(callback);
                    ((RequestSender) networkManager.host).send(request, dispatcher);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return;
        }
    }
}
