/*
 * Keeps a process-wide registry of payment callbacks keyed by an integer order key, and mirrors
 * each registration into a multi-process SharedPreferences file. registerCallback first drops
 * entries older than 30 minutes, then evicts the oldest until the registry is below 50, and only
 * then stores the new entry and writes its preference record. removeCallback and every eviction
 * path call removeSpRecord2, so the map and the preference keys are cleared together. getContext2
 * supplies the Context for both preference writes, and when it returns null those writes are
 * skipped.
 */
package com.bravirix.oversea.business;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bravirix.comm.CTILog;
import com.bravirix.oversea.api.ICTICallBack;
import com.bravirix.oversea.comm.ReportDataHolder;
import com.bravirix.oversea.newapi.CTIPayNewAPI;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CrossProcessCallbackManager {

    private static final String TAG = "CrossProcessCallbackManager";

    /**
     * Public and shared by every caller in this process; each entry pairs the callback with its
     * registration time in milliseconds, which drives both expiry and oldest-first eviction.
     */
    public static final ConcurrentHashMap<Integer, CallbackEntry> callbackMap = new ConcurrentHashMap<>();

    public static void registerCallback(int orderKey, ICTICallBack callBack) {
        long now = System.currentTimeMillis();

        // 清理过期条目（超过 30 分钟）
        Iterator<Map.Entry<Integer, CallbackEntry>> iterator = callbackMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, CallbackEntry> entry = iterator.next();
            CallbackEntry ce = entry.getValue();
            // The limit is 30*60*1000 = 1,800,000 ms, so an entry registered at t=0 is removed by
            // any registration at t=1,800,001 or later.
            if (now - ce.timestamp > 30 * 60 * 1000) {
                CTILog.w(TAG, "cleanupExpiredCallbacks(): remove expired callback. key=" + entry.getKey());
                iterator.remove();
                removeSpRecord2(entry.getKey());
            }
        }

        // 容量限制，删除最旧的（达到 50 个时）
        while (callbackMap.size() >= 50) {
            Integer oldestKey = null;
            long oldestTime = Long.MAX_VALUE;

            for (Map.Entry<Integer, CallbackEntry> entry : callbackMap.entrySet()) {
                if (entry.getValue().timestamp < oldestTime) {
                    oldestTime = entry.getValue().timestamp;
                    oldestKey = entry.getKey();
                }
            }

            if (oldestKey != null) {
                CTILog.w(TAG, "cleanupExpiredCallbacks(): over capacity, remove oldest. key=" + oldestKey);
                callbackMap.remove(oldestKey);
                removeSpRecord2(oldestKey);
            } else {
                break;
            }
        }

        // put replaces the earlier callback and timestamp, and the preference record below is
        // rewritten for the same key.
        if (callbackMap.containsKey(orderKey)) {
            CTILog.w(TAG, "registerCallback(): orderKey reused, overwrite old callback. key=" + orderKey);
        }

        callbackMap.put(orderKey, new CallbackEntry(callBack, System.currentTimeMillis()));

        try {
            Context ctx = getContext2();
            if (ctx != null) {
                // MODE_MULTI_PROCESS and the three per-key entries (registered flag, time, pid)
                // let the record be read by key from any process opening this file.
                SharedPreferences sp = ctx.getSharedPreferences("bravirix_cross_process_callbacks", Context.MODE_MULTI_PROCESS);
                sp.edit()
                        .putBoolean("callback_registered_" + orderKey, true)
                        .putLong("callback_timestamp_" + orderKey, System.currentTimeMillis())
                        .putInt("callback_process_pid_" + orderKey, android.os.Process.myPid())
                        .apply();
            }
        } catch (Exception e) {
            // A preference failure is logged and reported but does not undo the in-memory
            // registration above.
            CTILog.w(TAG, "registerCallback(): store SP failed. key=" + orderKey + ", msg=" + e.getMessage());
            ReportDataHolder.reportStore.addEntry("sdk.bravirix.pay.api.paying.cross.callback.exception", "name=registerCallbackSpFail&key=" + orderKey + "&msg=" + e.getMessage());
        }

        CTILog.i(TAG, "registerCallback(): key=" + orderKey + ", pid=" + android.os.Process.myPid() + ", size=" + callbackMap.size());
        ReportDataHolder.reportStore.addEntry("sdk.bravirix.pay.api.paying.cross.callback.register", "name=registerCallback&key=" + orderKey + "&pid=" + android.os.Process.myPid());
    }

    public static void removeCallback(int orderKey) {
        callbackMap.remove(orderKey);
        removeSpRecord2(orderKey);
        CTILog.i(TAG, "removeCallback(): key=" + orderKey + ", size=" + callbackMap.size());
    }

    /**
     * Removes exactly the three keys written by registerCallback; errors are logged and swallowed,
     * so callers never see an exception from cleanup.
     */
    public static void removeSpRecord2(int orderKey) {
        try {
            Context ctx = getContext2();
            if (ctx != null) {
                SharedPreferences sp = ctx.getSharedPreferences("bravirix_cross_process_callbacks", Context.MODE_MULTI_PROCESS);
                sp.edit()
                        .remove("callback_registered_" + orderKey)
                        .remove("callback_timestamp_" + orderKey)
                        .remove("callback_process_pid_" + orderKey)
                        .apply();
            }
        } catch (Exception e) {
            CTILog.w(TAG, "removeSpRecord(): failed. key=" + orderKey + ", msg=" + e.getMessage());
        }
    }

    /**
     * Tries the SDK singleton's application context first, then the current Application via
     * ActivityThread reflection, and returns null when both fail.
     */
    public static Context getContext2() {
        // 优先使用 CTIPayNewAPI
        try {
            Context ctx = CTIPayNewAPI.singleton().getApplicationContext();
            if (ctx != null) {
                return ctx;
            }
        } catch (Exception e) {
            CTILog.w(TAG, "getContext(): CTIPayNewAPI failed, try ActivityThread. msg=" + e.getMessage());
        }
        // 备选方案：通过反射获取 ActivityThread 的 Application
        try {
            Class<?> atClazz = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, hence the null receiver.
            Object at = atClazz.getMethod("currentActivityThread").invoke(null);
            Application app = (Application) atClazz.getMethod("getApplication").invoke(at);
            if (app != null) {
                return app.getApplicationContext();
            }
        } catch (Exception e) {
            CTILog.w(TAG, "getContext(): ActivityThread reflection failed. msg=" + e.getMessage());
        }
        return null;
    }

}
