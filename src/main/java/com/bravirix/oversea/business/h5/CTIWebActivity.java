/*
 * Hosts the H5 pay page. onCreate reads url, orderKey and payChannel from the intent, builds an
 * MWebView with URL rules and clients, binds WebService and loads the page if it is an http(s)
 * URL. A result reaches close from JsBridge.handle or setMpResult, and from back or close with
 * none; resultSent lets only one result per activity go out, and onDestroy sends a cancel if none
 * did. sendResult reports the result and delivers it through WebService's binder, falling back to
 * WebService's direct callback or its handler.
 */
package com.bravirix.oversea.business.h5;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravirix.comm.CTILog;
import com.bravirix.comm.log.internal.BackgroundTask;
import com.bravirix.http.core.ActivityWrapper;
import com.bravirix.http.core.NetTaskRunnable;
import com.bravirix.oversea.business.ReportCallback;
import com.bravirix.oversea.business.h5.url.StatusUrlProvider;
import com.bravirix.oversea.business.h5.url.UrlSource;
import com.bravirix.oversea.business.h5.webview.CTIWebChromeClient;
import com.bravirix.oversea.business.h5.webview.CTIWebViewClient;
import com.bravirix.oversea.business.h5.webview.MWebView;
import com.bravirix.oversea.business.h5.webview.UrlRule;
import com.bravirix.oversea.business.pay.CTIResponse;
import com.bravirix.oversea.comm.GlobalData;
import com.bravirix.oversea.comm.PerfTimer;
import com.bravirix.oversea.comm.ReportDataHolder;
import com.bravirix.oversea.comm.ReportEncoder;
import com.bravirix.oversea.newnetwork.http.HttpResultHandler;
import com.bravirix.oversea.newnetwork.http.NetworkManager2;
import com.bravirix.oversea.newnetwork.http.ReporterHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The H5 pay page. The page ends the pay through its result URLs (os_mp / os_midaspay channels) or
 * the alert bridge ({"action":"close","retCode":n}); back or close without a result is a cancel.
 * The result goes to the order through WebService's binder.
 */
public class CTIWebActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ORDER_KEY = "orderKey";
    public static final String EXTRA_PAY_CHANNEL = "payChannel";

    public MWebView webView;
    public JsBridge jsBridge;
    public String payChannel = "";
    /**
     * Identifies the order on WebService's side; 0 when the intent carries no order key.
     */
    public int orderKey;
    public ProgressBar progressBar;
    public View errorLayout;
    public View errorView;
    public View loadingView;
    public TextView errorText;
    public String url = "";
    public UrlSource urlSource = new StatusUrlProvider();
    /**
     * -1 until setMpResult stores a code; close uses a value of 0 or more when it is given no
     * Integer.
     */
    public int mpResult = -1;

    /**
     * Set by close or onDestroy just before sendResult, so the order hears exactly one result.
     */
    private boolean resultSent;
    /**
     * Set once the WebService connection completes; null before that or after a disconnect, and
     * sendResult then uses the fallback path.
     */
    private IBinder webBinder;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            webBinder = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            webBinder = null;
        }
    };

    /** The pay page's answer to a bridge call: JS run in the page when set. */
    public static final class JsBridge {
        private final CTIWebActivity activity;
        public String result;

        public JsBridge(CTIWebActivity activity) {
            this.activity = activity;
        }

        /**
         * Parses message as a JSON object and throws JSONException if it isn't one. Every
         * top-level key goes to urlSource, and an authCode action stores its sign-to-code pair in
         * HttpResultHandler's auxiliary map. The JS answer is set in result before posting to the
         * web view, and a close action ends the activity last.
         */
        public void handle(String message) throws JSONException {
            JSONObject json = new JSONObject(message);
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
            activity.urlSource.handleMessage(map);
            String action = json.optString("action");
            if ("authCode".equals(action)) {
                ((HashMap) HttpResultHandler.getInstance().auxiliary).put(json.optString("sign"), json.optString("code"));
            }
            // quote escapes the action into a JS string literal: action close gives ("close",0),
            // and a missing action gives ("",0) because optString returns "".
            result = "window.bravirixBridgeResult && window.bravirixBridgeResult(" + JSONObject.quote(action) + ",0)";
            activity.webView.post(new BackgroundTask(activity.webView, 2));
            if ("close".equals(action)) {
                // With retCode present, close gets it as an Integer and sends it as is; without
                // it, null makes close fall back to mpResult or a cancel.
                activity.close(json.has("retCode") ? Integer.valueOf(json.optInt("retCode")) : null);
            }
        }
    }

    /**
     * Resource ids are looked up by name at runtime; getIdentifier returns 0 when the package has
     * no such resource.
     */
    private int res(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PerfTimer.start("process_load");
        PerfTimer.start("page_load");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(res("layout", "unipay_abroad_layout_web"));
        Intent intent = getIntent();
        // Missing extras become "" and 0, so later string checks never see null.
        url = intent.getStringExtra(EXTRA_URL) == null ? "" : intent.getStringExtra(EXTRA_URL);
        orderKey = intent.getIntExtra(EXTRA_ORDER_KEY, 0);
        payChannel = intent.getStringExtra(EXTRA_PAY_CHANNEL) == null ? "" : intent.getStringExtra(EXTRA_PAY_CHANNEL);
        urlSource.setUrl(url);

        webView = new MWebView(this);
        webView.payChannel = payChannel;
        webView.webActivityRef = new ActivityWrapper(this, 0);
        webView.errorListener = new NetworkManager2(this);
        webView.interceptorEnabled = true;
        webView.urlInterceptor = new HttpResultHandler(urlRules(), GlobalData.singleton().env);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new CTIWebViewClient(webView));
        webView.setWebChromeClient(new CTIWebChromeClient(webView));
        ((ViewGroup) findViewById(res("id", "unipay_id_h5_webview_container"))).addView(webView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        jsBridge = new JsBridge(this);

        // loadingView and errorView are only aliases of progressBar and errorLayout.
        progressBar = findViewById(res("id", "progressBar"));
        loadingView = progressBar;
        errorLayout = findViewById(res("id", "unipay_id_h5_refresh_layout"));
        errorView = errorLayout;
        errorText = findViewById(res("id", "unipay_id_h5_err_content"));
        findViewById(res("id", "unipay_id_h5_err_refresh")).setOnClickListener(new UrlLoadClickListener(this, 1));
        findViewById(res("id", "unipay_id_h5_close")).setOnClickListener(new UrlLoadClickListener(this, 0));
        // OnBackInvokedDispatcher exists only from API 33; older versions reach handleBack through
        // onBackPressed.
        if (Build.VERSION.SDK_INT >= 33) {
            BackCallbackHelper.registerBackCallback(getOnBackInvokedDispatcher(),
                    new RunnableBackCallback(new BackgroundTask(this, 1)));
        }
        // BIND_AUTO_CREATE starts WebService if needed, but the binder arrives later in
        // onServiceConnected, so a result sent before then takes the fallback path.
        bindService(new Intent(this, WebService.class), connection, Context.BIND_AUTO_CREATE);

        report("sdk.bravirix.webview.h5.start", "payChannel", payChannel, "orderKey", orderKey);
        // A url that isn't http(s), or is empty, shows the load error and skips loading; the
        // activity stays open until back or close.
        String pageUrl = checkUrl(url);
        if (TextUtils.isEmpty(pageUrl)) {
            ((NetworkManager2) webView.errorListener).showLoadError("invalid pay page url");
            return;
        }
        // Posting to the main looper makes the load run after onCreate has returned.
        new Handler(getMainLooper()).post(new NetTaskRunnable(pageUrl, webView, 1));
    }

    /**
     * The page's URL rules, first match wins: intent:// links go to their app; on the channels whose
     * pages expect a Referer, http(s) navigations carry the pay page's address (with their query).
     */
    private ArrayList<UrlRule> urlRules() {
        // The intent rule comes first. On os_mp, os_midaspay and h5_mall the referrer template is
        // the page url cut at '?': a url ending in /h5/pay?offer_id=1 gives the part up to
        // /h5/pay, and a url with no '?' is used whole. Other channels get only the intent rule.
        ArrayList<UrlRule> rules = new ArrayList<>();
        rules.add(urlRule("intent", "intent://.*", ""));
        if ("os_mp".equals(payChannel) || "os_midaspay".equals(payChannel) || "h5_mall".equals(payChannel)) {
            int query = url.indexOf('?');
            rules.add(urlRule("referrer", "https?://.*", query < 0 ? url : url.substring(0, query)));
        }
        return rules;
    }

    private static UrlRule urlRule(String type, String pattern, String template) {
        UrlRule rule = new UrlRule();
        rule.type = type;
        rule.pattern = pattern;
        rule.template = template;
        return rule;
    }

    /** The url when it is an http(s) URL, otherwise "". */
    public String checkUrl(String url) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        return "";
    }

    /**
     * Ends the page with a result code (an Integer), the mp result, or a cancel, then finishes.
     */
    public void close(Object result) {
        // Only the first close sends a result. A code other than PAY_SUCCESS is labelled "user
        // cancel", even when it comes from the page; with no Integer and mpResult -1 the code is
        // PAY_CANCEL.
        if (!resultSent) {
            resultSent = true;
            int code = result instanceof Integer ? (Integer) result
                    : (mpResult >= 0 ? mpResult : CTIResponse.PAY_CANCEL);
            sendResult(code, code == CTIResponse.PAY_SUCCESS ? "success" : "user cancel");
        }
        // finish runs even when a result was already sent, so a repeated close only ends the
        // activity.
        finish();
    }

    /**
     * Back first walks the page history; only with no history left does it close with no result,
     * which sends mpResult or a cancel.
     */
    public void handleBack(String from) {
        report("sdk.bravirix.webview.h5.back", "payChannel", payChannel, "orderKey", orderKey, "from", from);
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close(null);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack("pressed");
    }

    @Override
    protected void onDestroy() {
        // Covers any exit that skipped close, such as the system destroying the activity, so the
        // order still hears a cancel.
        if (!resultSent) {
            resultSent = true;
            sendResult(CTIResponse.PAY_CANCEL, "user cancel");
        }
        // unbindService throws when the connection is not registered; that is swallowed so the web
        // view is still destroyed.
        try {
            unbindService(connection);
        } catch (Exception ignored) {
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /** Through WebService's binder when bound, otherwise straight to WebService. */
    private void sendResult(int code, String msg) {
        report("sdk.bravirix.webview.h5.result", "payChannel", payChannel, "orderKey", orderKey, "retCode", code);
        ReporterHolder.reporter.uploadReports(new ReportCallback(3));
        if (webBinder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // WebService's binder must read these fields in the same order: interface token,
                // orderKey, code, msg.
                data.writeInterfaceToken("com.bravirix.oversea.business.h5.IWebInterface");
                data.writeInt(orderKey);
                data.writeInt(code);
                data.writeString(msg);
                webBinder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // readException rethrows a failure reported by the service, which sends control to
                // the catch and then to the fallback.
                reply.readException();
                // A delivered result stops here; the parcels are still recycled in finally.
                return;
            } catch (Exception e) {
                CTILog.e("CTIWebActivity", "binder result failed: " + e.getMessage());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        // With no binder, or after a failed transaction, the direct callback is tried first. When
        // it returns false, the result is queued on WebService's handler with orderKey in arg1,
        // code in arg2 and msg in obj.
        if (!WebService.handleDirectPaymentCallback(orderKey, code, msg)) {
            android.os.Message m = WebService.callbackHandler.obtainMessage(1);
            m.arg1 = orderKey;
            m.arg2 = code;
            m.obj = msg;
            WebService.callbackHandler.sendMessage(m);
        }
    }

    /**
     * close gets the code as an Integer and sends it as is; mpResult keeps it for any later
     * close(null), which sends nothing more once resultSent is set.
     */
    public static void setMpResult(CTIWebActivity activity, int retCode) {
        activity.mpResult = retCode;
        activity.close(retCode);
    }

    /** Adds a report entry built from key/value pairs: "k1=v1&k2=v2". */
    public static void report(String key, Object... pairs) {
        // Elements are read two at a time and an odd trailing one is dropped: report(k, "a", 1,
        // "b", 2) stores "a=1&b=2". Values aren't escaped, which is what sanitize is for.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(pairs[i]).append('=').append(pairs[i + 1]);
        }
        ReportDataHolder.reportStore.addEntry(key, sb.toString());
    }

    /** Reports at once: the entry is uploaded with the others. */
    public static void reportError(String key, Object[] pairs) {
        // pairs is passed on as the varargs array itself, so reportError(k, new Object[]{"a", 1})
        // stores "a=1" before the upload.
        report(key, pairs);
        ReporterHolder.reporter.uploadReports(new ReportCallback(3));
    }

    /** A message fit for one report value: no separators, at most 200 chars. */
    public static String sanitize(String message) {
        if (message == null) {
            return "";
        }
        // Ampersands, equals signs, pipes and line breaks each become a space, so "a=b&c\nd"
        // becomes "a b c d"; the result is then cut to its first 200 chars.
        String s = message.replaceAll("[&=|\\r\\n]", " ");
        return s.length() > 200 ? s.substring(0, 200) : s;
    }

    public static String formatMessage(String message) {
        // Sanitizing comes first, so the encoder never receives the separators or line breaks of
        // the raw message.
        return ReportEncoder.encode(1, sanitize(message));
    }
}
