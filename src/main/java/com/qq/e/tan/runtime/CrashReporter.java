/*
 * Sends an error report as a ReportEvent with a fixed event id, carrying the error code under
 * enum_code and, when a throwable is given, its stack trace inside an ext JSON object under the
 * key ot. getInstance lazily creates one shared instance using double-checked locking.
 */
package com.qq.e.tan.runtime;

import android.text.TextUtils;
import android.util.Log;

import com.qq.e.tan.report.ReportEvent;
import com.qq.e.tan.report.ReportSender;
import com.qq.e.tan.common.Logger2;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 崩溃报告器
 */
public final class CrashReporter {
    /**
     * 缓存文件
     */
    public File cacheFile;

    /**
     * 实例
     */
    public static volatile CrashReporter instance;

    /**
     * 获取实例
     *
     * @return CrashReporter
     */
    public static CrashReporter getInstance() {
        // The volatile field lets this unlocked check see a fully built instance, and the second
        // check under the lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 上报崩溃
     *
     * @param code 错误代码
     * @param t    错误抛出异常信息
     */
    public static void reportCrash(int code, Throwable t) {
        // Everything is caught, so a failure while building or sending the report is only logged
        // and never reaches the caller.
        try {
            final ReportEvent reportEvent = new ReportEvent(1180603);
            reportEvent.put("enum_code", Integer.valueOf(code));
            // With a null throwable, only the code is sent and ext is left out.
            if (t != null) {
                final JSONObject o = new JSONObject();
                final String stackTrace = Log.getStackTraceString(t);
                final String key = "ot";
                if (!TextUtils.isEmpty(key)) {
                    try {
                        o.putOpt(key, stackTrace);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
                // ext is set to null when nothing was added to the JSON object.
                reportEvent.put("ext", o.length() > 0 ? o : null);
            }
            ReportSender.send(reportEvent, false);
        } catch (Throwable e1) {
            String trackCrashCollectorInstall = "trackCrashCollectorInstall failed: " + e1.getMessage() + ", stacktrace: "
                    + Log.getStackTraceString(e1);
            Logger2.log("d", trackCrashCollectorInstall, e1, 1);
        }
    }
}
