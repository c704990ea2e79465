/*
 * Fills the static SdkConfig fields from a positional argument array and parses the remote config
 * JSON into jcc timeouts, crash report delay and package prefixes. It then installs a CrashHandler
 * that wraps the previous default uncaught-exception handler and keeps a weak reference to it.
 * Finally it queues StartupTask and, after the configured delay, ReportTask on the worker thread.
 * All config fields are assigned before the handler and tasks are created.
 */
package com.qq.e.tan.runtime;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qq.e.tan.crash.CrashHandler;
import com.qq.e.tan.crash.CrashHandlerHolder;
import com.qq.e.tan.crash.StartupTask;
import com.qq.e.tan.crashreport.ReportTask;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sdk初始化类
 */
public final class SdkInitializer {

    /**
     * Expects args[0] context, args[2] platform, args[4] app id, args[5] crash directory path and
     * args[6] remote config JSON with these exact types; a wrong type throws ClassCastException.
     * args[1] (SDK version) and args[3] are not read.
     */
    public SdkInitializer(Object[] args) throws JSONException {
        SdkConfig.appContext = (Context) args[0];
        SdkConfig.appId = (String) args[4];
        SdkConfig.platform = (Integer) args[2];
        SdkConfig.cacheDir = new File((String) args[5]);

        // 解析配置
        final String remoteConfig = (String) args[6];
        // Malformed JSON throws here, after appContext, appId, platform and cacheDir have already
        // been assigned.
        final JSONObject json = new JSONObject(remoteConfig);
        // jcc 格式为 timeout0,timeout1,...,timeoutn-1,time
        final String jcc = json.optString("jcc");
        // A missing or empty jcc gives a single 10000 ms timeout.
        if (TextUtils.isEmpty(jcc)) {
            SdkConfig.jccTimeouts = new long[]{10_000};
        } else {
            final String[] split = jcc.split(",");
            // A valid list has an odd count, pairs plus one trailing value; an even count falls
            // back to the 10000 ms default.
            if (split.length % 2 == 0) {
                SdkConfig.jccTimeouts = new long[]{10_000};
            } else {
                final long[] times = new long[split.length];
                final int last = split.length - 1;
                // Non-numeric entries throw NumberFormatException out of the constructor.
                times[last] = Long.parseLong(split[last]);
                for (int i = 0; i < last; i++) {
                    // Even-index entries are offset by startTime; for example 5000,20000,300
                    // becomes [startTime+5000, 20000, 300].
                    final long l = Long.parseLong(split[i]);
                    // 把相对时间转绝对时间
                    times[i] = (i % 2 == 0) ? l + SdkConfig.startTime : l;
                }
                SdkConfig.jccTimeouts = times;
            }
        }
        // 崩溃搜集配置
        SdkConfig.crashReportDelay = json.optInt("crd", 30) * 1000L;
        final String spp = json.optString("spp");
        // A missing spp means the single prefix com.qq.e.tan; otherwise it is split on commas, so
        // a.b,c.d gives two prefixes.
        SdkConfig.packagePrefixes = (TextUtils.isEmpty(spp) ? "com.qq.e.tan" : spp).split(",");
        // 设置全局异常处理
        final Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // The new handler receives the previous default handler, which may be null.
        final CrashHandler newHandler = new CrashHandler(old);
        Thread.setDefaultUncaughtExceptionHandler(newHandler);
        CrashHandlerHolder.handlerRef = new WeakReference<>(newHandler);
        final Handler workerHandler = WorkerHandler.workerHandler;
        // The worker is one thread, so StartupTask runs before ReportTask, which waits
        // crashReportDelay ms (30000 by default from crd 30).
        workerHandler.post(new StartupTask());
        // 按配置的延迟执行上报任务
        workerHandler.postDelayed(new ReportTask(), SdkConfig.crashReportDelay);
    }
}
