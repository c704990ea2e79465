/*
 * Bundles several unrelated roles behind two untyped fields, auxiliary and delegate. Each method
 * casts them to what it needs: an IpMeasurer for IP results, a compression stream and engine for
 * compress, a request and RequestQueue for interceptors, a log FileChannel for log rotation, or a
 * NetworkManager2 and NotifyCallback for HTTP outcomes. Callers must pair a constructor with the
 * matching methods, since a field of another type fails the cast. Static helpers route phone,
 * message and mail links to system activities, and getInstance lazily builds one shared instance.
 */
package com.bravirix.oversea.newnetwork.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.bravirix.comm.CTILog;
import com.bravirix.comm.log.LogFileManager;
import com.bravirix.comm.log.util.LogConfig;
import com.bravirix.comm.log.util.compressor.CompressedOutputStream;
import com.bravirix.comm.log.util.compressor.CompressionEngine;
import com.bravirix.http.circinushttp.HttpCallback;
import com.bravirix.http.circinushttp.HttpResponse;
import com.bravirix.http.core.InterceptResult;
import com.bravirix.http.core.Interceptor;
import com.bravirix.http.core.RequestQueue;
import com.bravirix.oversea.business.CTIBaseRestore;
import com.bravirix.oversea.business.h5.webview.UrlInterceptor;
import com.bravirix.oversea.comm.IpMeasurer;
import com.bravirix.oversea.comm.ReportEncoder;
import com.bravirix.oversea.comm.ResourceHelper;
import com.bravirix.oversea.newapi.response.ICallback;
import com.bravirix.oversea.newapi.response.NotifyCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

public final class HttpResultHandler implements ICallback, UrlInterceptor, HttpCallback, IpDetectDispatchHandler {

    /**
     * Volatile so that a thread which sees a non-null instance also sees its fields set.
     */
    public static volatile HttpResultHandler instance;
    public Object auxiliary, delegate;

    /**
     * IP-measurement role: delegate is the measurer that onIpMeasured updates, and the null
     * auxiliary means no further handler is chained.
     */
    public HttpResultHandler(IpMeasurer ipMeasurer) {
        this.delegate = ipMeasurer;
        this.auxiliary = null;
    }

    public HttpResultHandler(Object obj, Object obj2) {
        this.auxiliary = obj2;
        this.delegate = obj;
    }

    /**
     * Returns true for sms, smsto, mms, mmsto, tel or mailto urls after trying a VIEW, DIAL or
     * SENDTO intent respectively; a failed launch is only printed, so such urls still count as
     * handled. Any other url, for example one starting with "https:", returns false. The url must
     * be non-null.
     */
    public static boolean handleCommScheme(WebView webView, String url) {
        if (url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
            try {
                CTILog.d("MUrlIntercept", "handleCommScheme url:" + url);
                webView.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        if (url.startsWith("tel:")) {
            try {
                CTILog.d("MUrlIntercept", "handleCommScheme url:" + url);
                webView.getContext().startActivity(new Intent("android.intent.action.DIAL", Uri.parse(url)));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return true;
        }
        if (!url.startsWith("mailto:")) {
            return false;
        }
        CTILog.d("MUrlIntercept", "handleCommScheme url:" + url);
        try {
            webView.getContext().startActivity(new Intent("android.intent.action.SENDTO", Uri.parse(url)));
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return true;
    }

    public static void showNotInstalledToast(Context context) {
        // The duration argument 1 equals Toast.LENGTH_LONG.
        Toast.makeText(context, ResourceHelper.getString(context, "unipay_error_not_installed"), 1).show();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static HttpResultHandler getInstance() {
        if (instance == null) {
            synchronized (HttpResultHandler.class) {
                if (instance == null) {
                    // The literal 0 is an int, so this picks the int constructor, not the byte
                    // one.
                    instance = new HttpResultHandler(0);
                }
            }
        }
        return instance;
    }

    public HttpResultHandler(byte flag) {
        this.auxiliary = null;
        this.delegate = null;
    }

    /**
     * Any value other than 5 gives auxiliary an empty HashMap and delegate a list of an empty
     * string followed by a host name built with ReportEncoder.combine; 5 only sets auxiliary to
     * "dev" and leaves delegate null.
     */
    public HttpResultHandler(int i) {
        if (i != 5) {
            this.auxiliary = new HashMap();
            ArrayList arrayList = new ArrayList(4);
            this.delegate = arrayList;
            arrayList.add("");
            arrayList.add("www." + "paygate" + ReportEncoder.combine(new String[]{"ravo", "niform", "ankee", "ot", "harlie", "scar", "ike"}));
            return;
        }
        this.auxiliary = "dev";
    }

    /**
     * Needs delegate to be a CompressedOutputStream that writes into the CompressionEngine in
     * auxiliary. The lock keeps calls from interleaving on that shared stream. The resets and
     * clearBuffer start each call from empty state, so no result carries bytes or checksum from an
     * earlier call.
     */
    public final byte[] compress(byte[] data) throws IOException {
        byte[] compressed;
        synchronized (this) {
            ((CompressedOutputStream) this.delegate).deflater.reset();
            ((CompressedOutputStream) this.delegate).checksum.reset();
            ((CompressionEngine) this.auxiliary).clearBuffer();
            CompressedOutputStream compressedOutputStream = (CompressedOutputStream) this.delegate;
            // The header goes straight to the underlying target rather than through the stream's
            // own write.
            compressedOutputStream.target.write(compressedOutputStream.header);
            ((CompressedOutputStream) this.delegate).write(data, 0, data.length);
            ((CompressedOutputStream) this.delegate).writeTrailer();
            ((CompressedOutputStream) this.delegate).flush();
            compressed = ((CompressionEngine) this.auxiliary).getBytes();
        }
        return compressed;
    }

    // Runs the interceptors in order; a result marked as cancelled stops the chain and is reset.
    public final InterceptResult applyInterceptors(boolean waitingOnly) {
        Interceptor interceptor;
        // Starts with the request attached; if delegate is null this fresh result is returned
        // without running anything.
        InterceptResult result = new InterceptResult();
        HttpRequest httpRequest = (HttpRequest) this.auxiliary;
        result.request = httpRequest;
        RequestQueue requestQueue = (RequestQueue) this.delegate;
        if (requestQueue != null) {
            // The loop walks copies, a fixed snapshot of the queue's lists, whose elements are
            // cast to Interceptor.
            ArrayList arrayList = new ArrayList(requestQueue.waitingRequests);
            ArrayList arrayList2 = new ArrayList();
            if (waitingOnly) {
                arrayList2 = new ArrayList(arrayList);
            } else {
                arrayList2.addAll(requestQueue.activeRequests);
                arrayList2.addAll(arrayList);
                arrayList2.addAll(requestQueue.finishedRequests);
            }
            Iterator it = arrayList2.iterator();
            while (true) {
                if (it.hasNext()) {
                    interceptor = (Interceptor) it.next();
                    result = interceptor.intercept(httpRequest, result);
                    // A null result does not stop the chain; the next interceptor receives null as
                    // its input.
                    if (result == null) {
                        continue;
                    }
                    if (!result.cancelled) {
                        continue;
                    }
                }
                break;
            }
            // If the last interceptor returned null, null is returned.
            if (result != null && result.cancelled) {
                result.cancelled = false;
            }
        }
        return result;
    }

    @Override
    public final void callback(int code) {
        CTIBaseRestore cTIBaseRestore = (CTIBaseRestore) this.delegate;
        if (code == 0) {
            CTILog.i("CTIBaseRestore", "init success");
            Context context = (Context) this.auxiliary;
            cTIBaseRestore.startReProvide(context);
            cTIBaseRestore.showInAppMessages(context);
            return;
        }
        CTILog.i("CTIBaseRestore", "init error");
        cTIBaseRestore.callbackOut(-1, "");
    }

    @Override
    public final void onIpMeasured(String ip, boolean usable, float speed) {
        CTILog.i("MIPMeasure", "ip: " + ip + ";isUsable: " + usable + ";speed: " + speed);
        IpMeasurer ipMeasurer = (IpMeasurer) this.delegate;
        if (usable) {
            ipMeasurer.resultList.add(ip);
            if (speed > ipMeasurer.minDelay) {
                ipMeasurer.minDelay = speed;
                ipMeasurer.bestIp = ip;
            }
        }
        HttpResultHandler httpResultHandler = (HttpResultHandler) this.auxiliary;
        if (httpResultHandler != null) {
            httpResultHandler.onIpMeasured(ip, usable, speed);
        }
        int i = ipMeasurer.successCount + 1;
        ipMeasurer.successCount = i;
        // Once every ip has reported, the executor is no longer needed.
        if (i == ipMeasurer.ipList.size()) {
            ExecutorService executorService = ipMeasurer.executor;
            if (executorService != null) {
                executorService.shutdown();
                // Clearing the field means a later call that reaches the same count finds no
                // executor to shut down again.
                ipMeasurer.executor = null;
                CTILog.i("MIPMeasure", "Shutdown and destroy executorService");
            }
        }
    }

    /**
     * Sets up the log paths and opens the log file (creating its folder) as this holder's channel.
     */
    public final void initialize() {
        LogFileManager.initLogPaths();
        if (!LogFileManager.logDirPath.isEmpty()) {
            new java.io.File(LogFileManager.logDirPath).mkdirs();
        }
        if (!LogFileManager.logFilePath.isEmpty()) {
            openLogFile();
        }
    }

    /**
     * Opens logFilePath in "rw" mode, which creates the file if missing. Only after that succeeds
     * is any FileChannel already in auxiliary closed and replaced; on FileNotFoundException the
     * earlier channel stays.
     */
    public final void openLogFile() {
        try {
            LogFileManager.logDebug("open log file: " + LogFileManager.logFilePath);
            FileChannel channel = new RandomAccessFile(LogFileManager.logFilePath, "rw").getChannel();
            if (this.auxiliary instanceof FileChannel) {
                try {
                    ((FileChannel) this.auxiliary).close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            this.auxiliary = channel;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Returns the current write offset, or 0 after switching to a new log file when the limit would be exceeded.
    public final long checkLogLimit(long bytesToWrite) {
        // Needs auxiliary to be a FileChannel. If reading its size fails, size stays 0 after
        // switching to a freshly built path.
        long size = 0;
        try {
            size = ((FileChannel) this.auxiliary).size();
        } catch (IOException e) {
            e.printStackTrace();
            LogFileManager.logError("get file channel size error");
            LogFileManager.logFilePath = LogFileManager.buildLogFilePath(false);
            LogFileManager.logDebug("update file name: " + LogFileManager.logFilePath);
            openLogFile();
        }
        LogFileManager.logDebugFormat("size to write: %d, channel size: %d, limit: %d", Long.valueOf(bytesToWrite), Long.valueOf(size), Long.valueOf(LogConfig.maxFileSizeMb * 1048576));
        // Reaching the limit exactly is allowed. With maxFileSizeMb 10 the limit is 10485760, so
        // size 10000000 plus 500000 gives 10500000, which exceeds it, switches files and returns
        // 0.
        if ((size + bytesToWrite) - (LogConfig.maxFileSizeMb * 1048576) <= 0) {
            return size;
        }
        LogFileManager.logDebug("should refresh file name");
        LogFileManager.logFilePath = LogFileManager.buildLogFilePath(false);
        LogFileManager.logDebug("update file name: " + LogFileManager.logFilePath);
        openLogFile();
        return 0L;
    }

    @Override
    public final void onFailure(HttpResponse httpResponse) {
        NetworkManager2.reportCgiDuration((NetworkManager2) this.delegate, httpResponse, "Fail");
        NotifyCallback notifyCallback = (NotifyCallback) this.auxiliary;
        if (notifyCallback != null) {
            notifyCallback.onFinish();
        }
    }

    @Override
    public final void onStop(HttpResponse httpResponse) {
        NetworkManager2.reportCgiDuration((NetworkManager2) this.delegate, httpResponse, "Stop");
        NotifyCallback notifyCallback = (NotifyCallback) this.auxiliary;
        if (notifyCallback != null) {
            notifyCallback.onFinish();
        }
    }

    @Override
    public final void onSuccess(HttpResponse httpResponse) {
        NetworkManager2.reportCgiDuration((NetworkManager2) this.delegate, httpResponse, "Succ");
        NotifyCallback notifyCallback = (NotifyCallback) this.auxiliary;
        if (notifyCallback != null) {
            notifyCallback.onFinish();
        }
    }
}
