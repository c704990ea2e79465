/*
 * Android Handler whose constructor fixes one of two roles. In mode 0 it forwards cycle-timer
 * messages with what == 1 to an UpdateListener. In mode 1 it routes network-detect messages to new
 * threads or to report uploads through the shared reporter. Mode 0 overrides dispatchMessage, so
 * handleMessage is not reached for it by normal dispatch.
 */
package com.bravirix.oversea.comm;

import android.os.Handler;
import android.os.Message;

import com.bravirix.comm.CTILog;
import com.bravirix.comm.log.internal.BackgroundTask;
import com.bravirix.http.core.ActivityWrapper;
import com.bravirix.http.core.NetTaskRunnable;
import com.bravirix.oversea.newnetwork.http.ReporterHolder;
import com.bravirix.oversea.newnetwork.http.NetworkManager2;
import com.bravirix.oversea.newnetwork.service.CTINetDetectService;

public final class NetDetectHandler extends Handler {

    // 0: cycle timer handler, 1: net detect service handler
    public final int mode;

    public final Object target;

    public NetDetectHandler(UpdateListener updateListener) {
        super();
        this.mode = 0;
        this.target = updateListener;
    }

    public NetDetectHandler(CTINetDetectService service) {
        super();
        this.mode = 1;
        this.target = service;
    }

    @Override // android.os.Handler
    public void dispatchMessage(Message msg) {
        // Mode 0 bypasses normal dispatch, so Message callbacks and handleMessage are skipped and
        // any what other than 1 is dropped.
        if (this.mode != 0) {
            super.dispatchMessage(msg);
            return;
        }
        if (msg.what == 1) {
            UpdateListener updateListener = (UpdateListener) this.target;
            if (updateListener != null) {
                CTILog.d("CTICycleTimer", "timer update.");
                updateListener.onUpdate();
            }
        }
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        int mode = this.mode;
        super.handleMessage(msg);
        if (mode == 1) {
            int what = msg.what;
            // what 1 runs a BackgroundTask bound to this handler on a new thread.
            if (what == 1) {
                new Thread(new BackgroundTask(this, 4)).start();
                return;
            }
            if (what != 3) {
                // what 4 passes msg.obj to a NetTaskRunnable started on a new thread.
                if (what == 4) {
                    new Thread(new NetTaskRunnable(this, msg.obj, 3, false)).start();
                } else if (what != 5) {
                } else {
                    // what 5 uploads reports with an ActivityWrapper bound to this handler; what
                    // values other than 1, 3, 4 and 5 are ignored.
                    ReporterHolder.reporter.uploadReports(new ActivityWrapper(this, 4));
                    CTILog.d("APNetDetectService", "waiting for finish");
                }
            } else {
                // what 3 first records an IP-detect error entry, then uploads reports with a
                // NetworkManager2 bound to this handler.
                ReportDataHolder.reportStore.addEntry("sdk.oversea.ip.detect.error", "error");
                ReporterHolder.reporter.uploadReports(new NetworkManager2(this));
            }
        }
    }
}
