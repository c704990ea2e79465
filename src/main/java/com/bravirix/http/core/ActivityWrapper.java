package com.bravirix.http.core;

import com.bravirix.comm.CTILog;
import com.bravirix.http.circinushttp.HttpCallback;
import com.bravirix.http.circinushttp.HttpResponse;
import com.bravirix.oversea.business.h5.webview.WebActivityRef;
import com.bravirix.oversea.comm.NetDetectHandler;
import com.bravirix.oversea.newnetwork.service.CTINetDetectService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds an owner object for a role: the web activity for a WebView (WebActivityRef), a queue lane,
 * or the sender of an upload. As the detect request's callback of the net detect handler (type 3) it
 * hands the answer's tasks to the handler (a failed answer or one without tasks is a detect error);
 * as its upload callback (type 4) it stops the detect service when the upload is over; other types
 * only log.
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

    private void done(String what, HttpResponse answer) {
        CTILog.d("ActivityWrapper", "type " + type + " " + what);
        if (type == 4 && activity instanceof NetDetectHandler) {
            ((CTINetDetectService) ((NetDetectHandler) activity).target).stopSelf();
        } else if (type == 3 && activity instanceof NetDetectHandler) {
            NetDetectHandler handler = (NetDetectHandler) activity;
            JSONArray tasks = null;
            try {
                if (answer != null && answer.resultCode == 0) {
                    tasks = new JSONObject(answer.body).optJSONArray("tasks");
                }
            } catch (Exception e) {
                CTILog.e("ActivityWrapper", "bad detect answer: " + e.getMessage());
            }
            if (tasks != null) {
                handler.sendMessage(handler.obtainMessage(4, tasks));
            } else {
                handler.sendEmptyMessage(3);
            }
        }
    }

    @Override
    public void onSuccess(HttpResponse response) {
        done("success", response);
    }

    @Override
    public void onFailure(HttpResponse response) {
        done("failure", null);
    }

    @Override
    public void onStop(HttpResponse response) {
        done("stop", null);
    }
}
