/*
 * Sets up the SDK's HTTP sender, sends the "provide" pay request, batches stored report entries
 * into upload requests, and records timing and result reports for each network call. The
 * no-argument constructor makes a RequestSender the host and registers state handlers,
 * interceptors and handlers on its queue, and the flag-guarded part also resets the http-core
 * preferences. The one-argument form wraps another object, so the same class can also serve as a
 * callback. reportCgiEnd and reportCgiDuration read PerfTimer entries and add entries to the
 * shared ReportDataHolder.reportStore, which uploadReports empties and sends in pages.
 */
package com.bravirix.oversea.newnetwork.http;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bravirix.comm.CTILog;
import com.bravirix.comm.log.LogStrings;
import com.bravirix.http.circinushttp.DefaultInterceptor;
import com.bravirix.http.circinushttp.FinishHandler;
import com.bravirix.http.circinushttp.HttpCallback;
import com.bravirix.http.circinushttp.HttpResponse;
import com.bravirix.http.circinushttp.OptionalInterceptor;
import com.bravirix.http.circinushttp.RequestSender;
import com.bravirix.http.circinushttp.SenderHandler;
import com.bravirix.http.circinushttp.SenderInterceptor;
import com.bravirix.http.circinushttp.TypedHandler;
import com.bravirix.http.circinushttp.TypedInterceptor;
import com.bravirix.http.core.CoreResponse;
import com.bravirix.http.core.RequestQueue;
import com.bravirix.http.utils.SharedPrefsUtils;
import com.bravirix.oversea.business.ReportCallback;
import com.bravirix.oversea.business.h5.CTIWebActivity;
import com.bravirix.oversea.business.h5.webview.ErrorListener;
import com.bravirix.oversea.comm.GlobalData;
import com.bravirix.oversea.comm.NetDetectHandler;
import com.bravirix.oversea.comm.PerfTimer;
import com.bravirix.oversea.comm.ReportDataHolder;
import com.bravirix.oversea.comm.ReportDataStore;
import com.bravirix.oversea.comm.ReportEncoder;
import com.bravirix.oversea.comm.ReportEntry;
import com.bravirix.oversea.data.CTIPayReceipt;
import com.bravirix.oversea.newapi.CTIPayNewAPI;
import com.bravirix.oversea.newapi.params.BillingFlowParams;
import com.bravirix.oversea.newnetwork.model.ModelInterceptor;
import com.bravirix.oversea.newnetwork.model.NetResponseModel;
import com.bravirix.oversea.newnetwork.model.PayRequest;
import com.bravirix.oversea.newnetwork.model.ReportRequest;
import com.bravirix.oversea.newnetwork.model.ReportResponseHandler;
import com.bravirix.oversea.newnetwork.model.RequestModel;
import com.bravirix.oversea.newnetwork.model.RequestModel2;
import com.bravirix.oversea.newnetwork.model.StateHandler;
import com.bravirix.oversea.newnetwork.model.UntrackedRequest;
import com.bravirix.oversea.newnetwork.service.CTINetDetectService;

import java.util.ArrayList;

/**
 * One class serves several callback roles; each method casts host to the type that role needs, so
 * host must match whichever methods are used: a RequestSender for sending, a CTIWebActivity for
 * showLoadError. As an HttpCallback it stops the detect service when host is a NetDetectHandler, and
 * does nothing for any other host.
 */
public final class NetworkManager2 implements ErrorListener, HttpCallback {
    /**
     * Its runtime type decides which methods work: sending needs a RequestSender, showLoadError
     * needs a CTIWebActivity.
     */
    public final Object host;

    public NetworkManager2(Object obj) {
        host = obj;
    }

    /**
     * Builds a fresh RequestSender as host, so requestProvide and uploadReports can cast host
     * safely only on instances made here.
     */
    public NetworkManager2() {
        host = new RequestSender();

        // The global base key replaces the sender's own value only when it is non-empty.
        String inParam = GlobalData.singleton().getBaseKey();
        if (!TextUtils.isEmpty(inParam)) {
            ((RequestSender) host).baseKey = inParam;
        }
        GlobalData.singleton();
        ((RequestSender) host).iv = GlobalData.getIV();
        ((RequestSender) host).context = CTIPayNewAPI.singleton().getApplicationContext();
        // Two state handlers are registered: the one built with 1 goes in the active list and the
        // one built with 0 goes in the finished list.
        StateHandler entry = new StateHandler(1);
        ((RequestSender) host).requestQueue.addActive(entry);
        entry = new StateHandler(0);
        RequestQueue requestQueue = ((RequestSender) host).requestQueue;
        // The finished list is changed directly, so the queue's monitor is held to keep other code
        // that locks the same queue from changing it at the same time.
        synchronized (requestQueue) {
            requestQueue.finishedRequests.add(entry);
        }
        ((RequestSender) host).addHandler(new TypedHandler((RequestSender) host, 1));
        ((RequestSender) host).reportCallback = new ReportCallback(4);
        ((RequestSender) host).callback = new NetworkManager2(this);
        ((RequestSender) host).requestQueue.enqueue(new ModelInterceptor());
        // Only the caller that flips initialized from false to true runs the rest; otherwise the
        // sender keeps just the handlers added above, with no concurrency limit, no further
        // interceptors and no preference reset.
        if (!((RequestSender) host).initialized.compareAndSet(false, true)) {
            return;
        }
        ((RequestSender) host).requestQueue.maxConcurrent = 2;
        // When enabled, the optional interceptor sits between ModelInterceptor and
        // SenderInterceptor; the typed interceptors follow in the order 4, 1, 2, 3, then the
        // default, then 0.
        if (((RequestSender) host).optionalInterceptorEnabled) {
            ((RequestSender) host).requestQueue.enqueue(new OptionalInterceptor());
        }

        ((RequestSender) host).requestQueue.enqueue(new SenderInterceptor((RequestSender) host));
        ((RequestSender) host).requestQueue.enqueue(new TypedInterceptor((RequestSender) host, 4));
        ((RequestSender) host).requestQueue.enqueue(new TypedInterceptor((RequestSender) host, 1));
        ((RequestSender) host).requestQueue.enqueue(new TypedInterceptor((RequestSender) host, 2));
        ((RequestSender) host).requestQueue.enqueue(new TypedInterceptor((RequestSender) host, 3));
        ((RequestSender) host).requestQueue.enqueue(new DefaultInterceptor());
        ((RequestSender) host).requestQueue.enqueue(new TypedInterceptor((RequestSender) host, 0));
        ((RequestSender) host).requestQueue.addActive(new TypedHandler((RequestSender) host, 0));
        ((RequestSender) host).requestQueue.addActive(new SenderHandler((RequestSender) host));
        ((RequestSender) host).requestQueue.addFinished(new FinishHandler((RequestSender) host));

        // reset the http-core preferences
        Context super_context = ((RequestSender) host).context;
        // With no context the clear is skipped, but the two cipher names below are still written.
        if (super_context == null) {
            CTILog.e("SPUtils", "http-core, init context null!");
        } else {
            Context applicationContext = super_context.getApplicationContext();
            // Stored before the null check, so a null application context is also recorded here.
            SharedPrefsUtils.appContext = applicationContext;
            if (applicationContext != null) {
                // Wipes the whole BravirixHTTPSP file on each full setup, before the two cipher
                // names below are written.
                applicationContext.getSharedPreferences("BravirixHTTPSP", 0).edit().clear().apply();
            } else {
                CTILog.e("SPUtils", "http-core, clear context null!");
            }
        }
        // The whole BravirixHTTPSP file was cleared just above, so these two entries are written
        // fresh on each full setup.
        SharedPrefsUtils.putString2(SharedPrefsUtils.acpModelKey, "AES/CBC/PKCS5Padding");
        SharedPrefsUtils.putString2(SharedPrefsUtils.alModelKey, "AES");
    }

    /**
     * All three outcomes do the same thing: stop the detect service when host is a
     * NetDetectHandler.
     */
    @Override
    public void onSuccess(HttpResponse response) {
        stopDetectService();
    }

    @Override
    public void onFailure(HttpResponse response) {
        stopDetectService();
    }

    @Override
    public void onStop(HttpResponse response) {
        stopDetectService();
    }

    private void stopDetectService() {
        if (host instanceof NetDetectHandler) {
            ((CTINetDetectService) ((NetDetectHandler) host).target).stopSelf();
        }
    }

    /**
     * Host must be a CTIWebActivity, or the cast throws ClassCastException. The web view is made
     * invisible while keeping its layout space, the error layout is shown and the loading view is
     * removed. An empty message leaves the error text unchanged, but the load-error report is sent
     * in every case.
     */
    public void showLoadError(String inMsg)
    {
        CTIWebActivity activity = (CTIWebActivity) host;
        activity.webView.setVisibility(View.INVISIBLE);
        activity.errorLayout.setVisibility(View.VISIBLE);
        activity.loadingView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(inMsg)){
            activity.errorText.setText(inMsg);
        }
        CTIWebActivity.report("sdk.bravirix.webview.h5.load.error", "payChannel", activity.payChannel, "orderKey", activity.orderKey, "where", "onRequestError", "errMsg", CTIWebActivity.formatMessage(inMsg));
    }

    /**
     * Adds one end-of-call report for requests that getCgiName names; null names and
     * non-HttpRequest values add nothing. Any exception, such as from a null response, is logged
     * and swallowed.
     */
    public static void reportCgiEnd(NetworkManager2 networkManager2, HttpRequest request, CoreResponse response) {
        try {
            if (request instanceof HttpRequest) {
                String cgiName = getCgiName(request);
                if (cgiName != null) {
                    long r4;
                    String timer_id = request.timerId;
                    PerfTimer.stop(timer_id);
                    r4 = PerfTimer.getDuration(timer_id);
                    String retCode = "";
                    // Stopped takes priority over success; otherwise success gives "0" and a
                    // failure gives its code, for example 404 gives "404".
                    if (response.stopped) {
                        retCode = "stop";
                    } else{
                        if (response.isSuccess()) {
                            retCode = "0";
                        } else {
                            retCode = String.valueOf(response.code);
                        }
                    }
                    String error = response.message;
                    String errMsg = "";
                    if (error != null) {
                        // Long messages are cut to their first 200 characters, so a 350-character
                        // message keeps characters 0 to 199.
                        if (error.length() > 200) {
                            errMsg = error.substring(0, 200);
                        } else {
                            errMsg = error;
                        }
                    }
                    // For an order call that succeeded the key is "sdk.bravirix.cgi.order.end" and
                    // the value starts "name=order&result=0".
                    ReportDataHolder.reportStore.addEntry(
                            "sdk.bravirix.cgi."+ cgiName + ".end", "name=" + cgiName + "&result=" + retCode + "&times=" + r4 + "&info=" + errMsg);
                    return;
                }
            }
        } catch (Throwable th) {
            CTILog.e("NetworkManager", "cgi end report err=" + th.getMessage());
        }
    }

    /**
     * The timer key is the request's hashCode as a string, the same key requestProvide uses when
     * it starts the timer for a PayRequest.
     */
    public static void reportCgiDuration(NetworkManager2 networkManager2, HttpResponse response, String str) {
        HttpRequest request = response.request;
        PerfTimer.stop(String.valueOf(request.hashCode()));
        String appendAll = LogStrings.appendAll(new StringBuilder(), request.cgiPath, str);
        if (!TextUtils.isEmpty(appendAll)) {
            // Report fields are separated by "|" (as in uploadReports' headers), so "|" is removed
            // from the name to keep it from splitting a field.
            appendAll = appendAll.replace("|", "");

            ReportDataHolder.reportStore.addEntry(
                    "sdk.bravirix.cgi.time.duration", "name=" + appendAll + "&times=" + PerfTimer.getDuration(String.valueOf(request.hashCode())) + "&retCode=" + response.retCode);
        }
    }

    /**
     * Path checks run in order and the first match wins, so "get_order_info" gives "order", not
     * "info". Then a PayRequest's non-empty reportName is used, RequestModel2 gives "introprice",
     * UntrackedRequest, ReportRequest and RequestModel give null (not reported), and any other
     * request, including null, gives "unknown".
     */
    public static String getCgiName(HttpRequest request) {
        if (request == null) {
            return "unknown";
        }
        String str = request.cgiPath;
        if (!TextUtils.isEmpty(str)) {
            if (str.contains("order")) {
                return "order";
            }
            if (str.contains("provide")) {
                return "provide";
            }
            if (str.contains("get_key")) {
                return "get_key";
            }
            if (str.contains("info")) {
                return "info";
            }
        }
        if ((request instanceof PayRequest)) {
            str = ((PayRequest) request).reportName;
            if (!TextUtils.isEmpty(str)) {
                return str;
            }
        }
        if (request instanceof RequestModel2) {
            return "introprice";
        }
        if (!((request instanceof UntrackedRequest)
                || (request instanceof ReportRequest) || (request instanceof RequestModel))) {
            return "unknown";
        }
        return null;
    }

    /**
     * Builds a PayRequest whose cgiPath "provide" makes getCgiName return "provide", then sends it
     * through the host sender, with the response passed through a wrapper that holds this manager
     * and payCallback.
     */
    public void requestProvide(boolean isPayProtocol, String content, String transactionContent, String orderContent, String oracleData, String sig, String pf, String pfKey, String assetId, BillingFlowParams params, CTIPayReceipt payReceipt, HttpCallback payCallback) {
        PayRequest m = new PayRequest();
        m.cgiPath = "provide";
        m.orderContent = orderContent;
        m.oracleData = oracleData;
        m.pf = pf;
        m.pfKey = pfKey;
        m.extraData = null;
        m.assetId = assetId;
        m.payProtocol = isPayProtocol;
        m.transactionContent = transactionContent;
        m.sig = sig;
        m.payParams = PayRequestParams.fromParams(params);
        m.receipt = payReceipt;
        m.content = content;
        m.action = "provide";
        m.prepare();
        // Started after prepare, so preparation time is not counted in the duration that
        // reportCgiDuration reads with the same hashCode key.
        PerfTimer.start(String.valueOf(m.hashCode()));
        ((RequestSender) host).send(m, new NetResponseModel(new GenericCallbackWrapper(this, payCallback, 0)));
    }

    /**
     * Copies and clears the shared store, so entries added later wait for the next call. The
     * copied entries are encoded into pages of at most 12 records, each followed by a common
     * header, and each page becomes one ReportRequest.
     */
    public void uploadReports(HttpCallback callback) {
        int pages;
        ArrayList<String> reports = new ArrayList<>();
        ReportDataStore reportStore = ReportDataHolder.reportStore;

        int i = 0;
        // A null or empty store gives zero pages: nothing is sent and dataCount is not increased.
        if (!(reportStore.entries == null || reportStore.entries.isEmpty())) {
            ArrayList entries = new ArrayList(reportStore.entries.size());
            entries.addAll(reportStore.entries);
            reportStore.entries.clear();
            reports.clear();
            int size = entries.size();
            // records are sent in batches of 12
            int i2 = size / 12;
            // Rounds up, so 25 entries give pages of 12, 12 and 1.
            pages = size % 12 == 0 ? i2 : i2 + 1;
            GlobalData sGD = GlobalData.singleton();
            StringBuilder result = new StringBuilder();
            CTILog.d("CTIDataReportManager", "sGD.openID=" + sGD.openID);
            StringBuilder headerIt = new StringBuilder();
            headerIt.append("|3=");
            headerIt.append(sGD.openID);
            headerIt.append("|7=0");
            headerIt.append("|13=");
            // Increased once per upload and reset at 30000, so the value sent is always 0 to
            // 29999, for example 29999 becomes 0.
            reportStore.dataCount = reportStore.dataCount + 1;
            if (reportStore.dataCount >= 30000) {
                reportStore.dataCount = 0;
            }
            headerIt.append(reportStore.dataCount);
            headerIt.append("|24=");
            headerIt.append(sGD.offerID);
            headerIt.append("|25=");
            headerIt.append(sGD.provideAppID);
            headerIt.append("|26=");
            headerIt.append(sGD.pf);
            headerIt.append("|29=");
            headerIt.append(sGD.getNetToken());
            headerIt.append("|31=");
            headerIt.append("androidoversea_v6.00.81");
            headerIt.append("|37=");
            headerIt.append(sGD.sessionID);
            headerIt.append("|43=");
            headerIt.append(sGD.sessionType);
            headerIt.append("|16=");
            String payChannel = sGD.payChannel;
            String subChannel = sGD.subChannel;
            // With pay channel "gw" and sub-channel "x" the result is "gw_x". An empty pay channel
            // gives "" even when a sub-channel is set.
            if (TextUtils.isEmpty(payChannel)) {
                payChannel = "";
            } else if (!TextUtils.isEmpty(subChannel)) {
                payChannel = payChannel + "_" + subChannel;
            }
            // The header ends in "&", so each record ends with "&", and the final one is removed
            // after each page.
            String header = LogStrings.appendAll(headerIt, payChannel, "&");

            for (int i5 = 0; i5 < pages; i5++) {
                boolean z;
                int i6 = i5 * 12;
                i = 0;
                // When this loop ends, i is the number of slots read in the page, null entries
                // included, and that count is used as the page's record number.
                while (i < 12 && i6 + i < size) {
                    ReportEntry entry = (ReportEntry) entries.get(i6 + i);
                    // A null entry produces no record but still uses an index, so record numbers
                    // can skip.
                    if (entry != null) {
                        result.append("record");
                        result.append(i);
                        result.append("=");
                        // A non-empty value gives "value&currency=X", otherwise just "currency=X",
                        // before mode-3 encoding.
                        z = !TextUtils.isEmpty(entry.value);
                        result.append("|8=");
                        StringBuilder sb;
                        if (z) {
                            sb = new StringBuilder();
                            sb.append(entry.value);
                            sb.append("&currency=");
                        } else {
                            sb = new StringBuilder("currency=");
                        }
                        sb.append(GlobalData.singleton().getCurrencyInGw());
                        result.append(ReportEncoder.encode(3, sb.toString()));
                        result.append("|21=");
                        result.append(entry.key);
                        result.append("|38=");
                        result.append(entry.timestamp);
                        result.append(header);
                    }
                    i++;
                }
                if (result.length() > 0) {
                    result.deleteCharAt(result.length() - 1);
                }
                StringBuilder report = LogStrings.buildString(i, "num=", "&");
                report.append(result.toString());
                reports.add(report.toString());
                result.setLength(0);
            }
        } else {
            pages = 0;
        }
        // A page is sent only when global sending is on and the built request needs reporting.
        // Unsent pages are not put back, because the store was already cleared.
        for (i = 0; i < pages; i++) {
            ReportRequest request = new ReportRequest();
            request.content = reports.get(i);
            request.build();
            if (GlobalData.singleton().isSendReport && request.needReport) {
                CTILog.d("NetworkManager", "isNeedReport = needreport");
                ((RequestSender) host).send(request, new ReportResponseHandler(callback));
            }
        }
    }
}
