package com.bravirix.oversea.newnetwork.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravirix.comm.CTILog;
import com.bravirix.oversea.comm.NetDetectHandler;

import org.json.JSONArray;

/**
 * The network detect service. Started with a "tasks" extra (a JSON array of detect tasks) it runs
 * them and uploads the results; without tasks it sends the detect request. It stops itself once the
 * upload is over.
 */
public class CTINetDetectService extends Service {
    public static final String EXTRA_TASKS = "tasks";

    public NetDetectHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new NetDetectHandler(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String tasks = intent == null ? null : intent.getStringExtra(EXTRA_TASKS);
        if (tasks == null) {
            handler.sendEmptyMessage(1);
        } else {
            try {
                handler.sendMessage(handler.obtainMessage(4, new JSONArray(tasks)));
            } catch (Exception e) {
                CTILog.e("CTINetDetectService", "bad tasks: " + e.getMessage());
                handler.sendEmptyMessage(3);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
