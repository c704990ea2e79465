package com.bravirix.http.core;

import com.bravirix.comm.CTILog;
import com.bravirix.http.circinushttp.HttpCallback;
import com.bravirix.http.circinushttp.HttpResponse;
import com.bravirix.oversea.business.h5.webview.WebActivityRef;
import com.bravirix.oversea.comm.NetDetectHandler;
import com.bravirix.oversea.newnetwork.service.CTINetDetectService;

/**
 * Holds an owner object for a role: the web activity for a WebView (WebActivityRef), a queue lane,
 * or the sender of an upload. As the upload callback of the net detect handler (type 4) it stops the
 * detect service when the upload is over; other types only log.
 */
public final class ActivityWrapper implements WebActivityRef, HttpCallback {
    public final Object activity;
    public final int type;

    public ActivityWrapper(int type) {
        this(null, type);
    }

    public ActivityWrapper(Object activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    private void done(String what) {
        CTILog.d("ActivityWrapper", "type " + type + " " + what);
        if (type == 4 && activity instanceof NetDetectHandler) {
            ((CTINetDetectService) ((NetDetectHandler) activity).target).stopSelf();
        }
    }

    @Override
    public void onSuccess(HttpResponse response) {
        done("success");
    }

    @Override
    public void onFailure(HttpResponse response) {
        done("failure");
    }

    @Override
    public void onStop(HttpResponse response) {
        done("stop");
    }
}
