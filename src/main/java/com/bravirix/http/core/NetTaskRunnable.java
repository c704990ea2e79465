/*
 * Runs one of four network jobs chosen by an integer type code, and the meaning of payload and
 * target depends on that code. Type 0 hands an HttpResponse to its HttpTask, type 1 loads a URL
 * into a web view, and type 2 times an HTTP download from one host and reports the speed to a
 * dispatch handler. Any other code runs a batch of network diagnostics. That batch reports the
 * system and keyboard locales, resolves each task's host through DNS servers, and probes each
 * resulting address with traceroute, ping and a socket check. It stores every result in the shared
 * report store and finally sends a message to the detection service's handler.
 */
package com.bravirix.http.core;

import android.os.Handler;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.bravirix.comm.CTILog;
import com.bravirix.http.circinushttp.HttpTask;
import com.bravirix.oversea.api.CTIPayAPI;
import com.bravirix.oversea.business.h5.webview.MWebView;
import com.bravirix.oversea.comm.NetDetectHandler;
import com.bravirix.oversea.comm.ReportDataHolder;
import com.bravirix.oversea.comm.ReportEncoder;
import com.bravirix.oversea.newapi.CTIPayNewAPI;
import com.bravirix.oversea.newnetwork.http.IpDetectDispatchHandler;
import com.bravirix.oversea.newnetwork.service.CTINetDetectService;
import com.bravirix.oversea.newnetwork.service.NetDetectUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetTaskRunnable implements Runnable {
    /**
     * The pairs run expects are: 0 takes an HttpTask payload and an HttpResponse target; 1 takes a
     * URL string and an MWebView; 2 takes a host string and an IpDetectDispatchHandler; any other
     * code takes a JSONArray of tasks and a NetDetectHandler. A mismatched object fails with a
     * ClassCastException at the cast.
     */
    public final int taskType;
    public final Object payload; // 传入的参数
    public final Object target;

    public NetTaskRunnable(Object payload, Object target, int taskType) {
        this.taskType = taskType;
        this.payload = payload;
        this.target = target;
    }

    // Same as above, with the first two arguments in reverse order
    public NetTaskRunnable(Object target, Object payload, int taskType, boolean T) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (taskType) {
            // The cast and delivery in cases 0 and 1 sit outside any try, so an exception here
            // propagates out of run.
            case 0:
                HttpTask httpTask = (HttpTask) payload;
                httpTask.deliverResponse((HttpResponse) target);
                break;

            case 1:
                MWebView WebView = (MWebView) target;
                String URL = (String) payload;
                MWebView.doLoadUrl(WebView, URL);
                break;

            // Measures how fast one host serves a fixed page and calls onIpMeasured with the
            // outcome; a non-200 status or any exception reports false with speed 0.
            case 2:
                IpDetectDispatchHandler dispatchHandler = (IpDetectDispatchHandler) target;
                String url = (String) payload;
                long countTime = System.currentTimeMillis();
                InputStream is = null;
                ByteArrayOutputStream baos = null;
                HttpURLConnection conn = null;
                try {
                    URL urlReal = new URL("http://" + url + "/http_monitor.html");
                    conn = (HttpURLConnection) urlReal.openConnection();
                    // Connect and read are each capped at 9 seconds, so a dead host is reported as
                    // failed after at most that long per phase instead of blocking the worker.
                    conn.setConnectTimeout(9000);
                    conn.setReadTimeout(9000);
                    conn.setUseCaches(false);
                    // The request is sent here, so the timer started before openConnection also
                    // counts connection setup in the measured time.
                    int responseCode = conn.getResponseCode();
                    // 判断请求是否成功
                    if (HttpURLConnection.HTTP_OK == responseCode) {// 请求成功，通常是200
                        int len = 0;
                        int total = 0;
                        byte[] buffer = new byte[1024];

                        is = conn.getInputStream();
                        baos = new ByteArrayOutputStream();
                        // read returns -1 at end of stream, which ends the loop; total counts
                        // every byte of the body.
                        while ((len = is.read(buffer)) > 0) {
                            baos.write(buffer, 0, len);
                            total += len;
                        }

                        // This gives bytes per millisecond, e.g. 20480 bytes in 400 ms gives 51.2.
                        // Float division means a 0 ms elapsed time yields Infinity, or NaN for an
                        // empty body, instead of throwing.
                        float speed = (float) total / (System.currentTimeMillis() - countTime);
                        dispatchHandler.onIpMeasured(url, true, speed);
                    } else {
                        dispatchHandler.onIpMeasured(url, false, 0F);
                    }
                } catch (Exception e) {
                    // If onIpMeasured itself throws on the success path, this catch reports the
                    // same url again as failed.
                    e.printStackTrace();
                    dispatchHandler.onIpMeasured(url, false, 0F);
                } finally {
                    // 释放资源
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (baos != null) {
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }

                }
                break;

            default:
                // The casts and the handler lookup happen before the try blocks, so a wrong target
                // type aborts the batch without sending any message.
                NetDetectHandler detectHandler = (NetDetectHandler) target;
                CTINetDetectService detectService = (CTINetDetectService) detectHandler.target;
                JSONArray tasks = (JSONArray) payload;
                Handler handler = detectService.handler;
                int message;
                // A null or empty task array skips all detection and sends message 3; otherwise
                // message 5 follows once every task has been tried.
                if (tasks != null && tasks.length() != 0) {
                    // Report the system locales and the enabled keyboard locales
                    LocaleList locales = CTIPayNewAPI.singleton().getApplicationContext().getResources()
                            .getConfiguration().getLocales();
                    Log.d("locale", locales.toString());
                    String sysLocale = locales.toString();
                    // "input_method" is the input method manager's service name.
                    InputMethodManager imm = (InputMethodManager) CTIPayNewAPI.singleton()
                            .getApplicationContext().getSystemService("input_method");
                    Iterator<InputMethodInfo> iterator = imm.getEnabledInputMethodList().iterator();
                    String inputLocales = "";
                    while (iterator.hasNext()) {
                        for (InputMethodSubtype subtype : imm.getEnabledInputMethodSubtypeList(iterator.next(),
                                true)) {
                            // Only keyboard-mode subtypes count, and the same locale offered by
                            // two input methods is listed twice; for example en_US and fr_FR build
                            // "en_US&fr_FR&".
                            if (subtype.getMode().equals("keyboard")) {
                                String locale = subtype.getLocale();
                                inputLocales = inputLocales + locale + "&";
                                Log.d("APIPDetectTools", "Available input method locale: " + locale);
                            }
                        }
                    }
                    // Drop the trailing "&"
                    String inputLocale = inputLocales.isEmpty() ? ""
                            : inputLocales.substring(0, inputLocales.length() - 1);
                    Log.d("APIPDetectTools", "Available input method locale: " + inputLocale);
                    // The locale report is made once per batch, before any task runs, even if
                    // every task later fails.
                    ReportDataHolder.reportStore.addEntry("sdk.oversea.sys.lang",
                            ReportEncoder.encode(1, "sysLocale=" + sysLocale + "&inputLocale=" + inputLocale));
                    // Tasks run one after another, so the batch takes as long as all DNS lookups,
                    // traceroutes, pings and socket checks together.
                    for (int i = 0; i < tasks.length(); i++) {
                        // Each task has its own try, so a missing "url", a bad URL or a failed
                        // probe drops only the rest of that task, and results already stored for
                        // it stay.
                        try {
                            JSONObject task = tasks.getJSONObject(i);
                            String taskUrl = task.getString("url");
                            CTILog.d(detectService.getClass().getName(), "Start process task:" + i + ";url=" + taskUrl);
                            URL detectUrl = new URL(taskUrl);
                            String taskId;
                            // task_id is optional and defaults to an empty string, which then
                            // appears as an empty taskid in every report.
                            if (task.has("task_id")) {
                                taskId = task.getString("task_id");
                            } else {
                                taskId = "";
                            }
                            ArrayList hosts = new ArrayList<>();
                            String host = detectUrl.getHost();
                            // An IP host is used as it is, a domain is resolved through each DNS server
                            if (host != null && (ReportEncoder.ipv4Pattern.matcher(host).matches()
                                    || (ReportEncoder.ipv6StandardPattern.matcher(host).matches()
                                    || ReportEncoder.ipv6CompressedPattern.matcher(host).matches()))) {
                                hosts.add(detectUrl.getHost());
                            } else {
                                // The task's own "dns" server, if given, is tried after the
                                // device's servers.
                                ArrayList dnsServers = NetDetectUtils.getDnsServers(CTIPayAPI.singleton()
                                        .getApplicationContext());
                                if (task.has("dns") && !TextUtils.isEmpty(task.getString("dns"))) {
                                    dnsServers.add(task.getString("dns"));
                                }
                                for (String dnsServer : (ArrayList<String>) dnsServers) {
                                    // A server whose answer holds an IP already found adds nothing
                                    // and reports nothing, so only new IPs and empty answers
                                    // produce entries.
                                    Map resolved = NetDetectUtils.resolveHost(detectUrl.getHost(), dnsServer, 0L);
                                    String ip;
                                    if (resolved.containsKey("ip")) {
                                        ip = (String) resolved.get("ip");
                                    } else {
                                        ip = "";
                                    }
                                    // Each distinct IP is kept once. An empty result is reported
                                    // as a failure.
                                    if (!TextUtils.isEmpty(ip) && !hosts.contains(ip)) {
                                        hosts.add(ip);
                                        ReportDataHolder.reportStore.addEntry("sdk.oversea.ip.detect.dns.result",
                                                "taskid=" + taskId + "&result=succ&dnssvr="
                                                + (String) resolved.get("dnssvr") + "&host="
                                                + (String) resolved.get("host") + "&time=" + (String) resolved.get("time")
                                                + "&ip=" + ip);
                                    } else if (TextUtils.isEmpty(ip)) {
                                        ReportDataHolder.reportStore.addEntry("sdk.oversea.ip.detect.dns.result",
                                                "taskid=" + taskId + "&result=failed&dnssvr=" + dnsServer);
                                    }
                                }
                                // A domain no server could resolve is reported once and the task
                                // is skipped, so its "host" field is never probed.
                                if (hosts.size() == 0) {
                                    ReportDataHolder.reportStore.addEntry("sdk.oversea.ip.detect.error",
                                            "result=ip_by_dns_is_null&taskid=" + taskId);
                                    continue;
                                }
                                // The optional "host" value is probed after the resolved IPs; for
                                // an IP-literal URL both "dns" and "host" are ignored.
                                if (task.has("host") && !TextUtils.isEmpty(task.getString("host"))) {
                                    hosts.add(task.getString("host"));
                                }
                            }
                            // Every probe for one address blocks until it finishes, and each
                            // address gets its own report entry.
                            for (String currentHost : (ArrayList<String>) hosts) {
                                JSONObject result = new JSONObject();
                                result.put("task_id", taskId);
                                result.put("originUrl", taskUrl);
                                result.put("currentHost", currentHost);
                                result.put("traceroute", NetDetectUtils.traceroute(currentHost));
                                detectUrl.getPort();
                                // Runs ping with 4 and 255 as its first two arguments for the
                                // current address.
                                result.put("ping", NetDetectUtils.ping(4, 255, currentHost));
                                // getPort gives -1 when the URL names no port. "contents" and
                                // "response" are read with getString, so a task missing either
                                // throws here after traceroute and ping, and the catch ends that
                                // task.
                                result.put("socket",
                                        NetDetectUtils.socketDetect(detectUrl.getPort(), currentHost, taskUrl,
                                        task.getString("contents"), task.getString("response")));
                                CTILog.d(CTINetDetectService.class.getName(), "detect host " + detectUrl.getHost());
                                // Each report entry is the whole result object as a JSON string.
                                ReportDataHolder.reportStore.addEntry("sdk.oversea.ip.detect.ip.time",
                                        result.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    message = 5;
                } else {
                    message = 3;
                }
                // The service learns the batch has finished only through this message, sent after
                // all tasks.
                handler.sendEmptyMessage(message);
                break;
        }

    }
}
