/*
 * A process-wide singleton the game calls into. setEnv and setIDCInfo must come before init,
 * because init refuses to go on unless applyIdcInfo succeeded and left a domain in GlobalData.
 * init then copies the game request into GlobalData, opens the file log, registers a
 * purchases-updated receiver once, queues an init report and starts net detection. getProductInfo
 * and getPromotionInfo send through the RequestSender held by ReporterHolder.reporter and answer
 * JSON strings. pay keeps each order's callback in CTIPayManager.orders until its result arrives,
 * and reProvide needs the RestoreManager that init creates.
 */
package com.bravirix.oversea.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bravirix.comm.CTILog;
import com.bravirix.comm.LogInfo;
import com.bravirix.http.circinushttp.HttpResponse;
import com.bravirix.http.circinushttp.RequestSender;
import com.bravirix.oversea.api.request.CTIGameRequest;
import com.bravirix.oversea.api.request.CTIPayRequest;
import com.bravirix.oversea.api.request.CTIProductRequest;
import com.bravirix.oversea.api.request.CTIPromotionRequest;
import com.bravirix.oversea.api.request.ICTIPromotionCallback;
import com.bravirix.oversea.business.CTIPayManager;
import com.bravirix.oversea.business.CallbackWrapper;
import com.bravirix.oversea.business.InstanceHolder;
import com.bravirix.oversea.business.ProductInfoFetcher;
import com.bravirix.oversea.business.ReportCallback;
import com.bravirix.oversea.business.RestoreManager;
import com.bravirix.oversea.business.pay.CTIOrder;
import com.bravirix.oversea.business.pay.CTIPayBaseView;
import com.bravirix.oversea.business.pay.CTIPayModel;
import com.bravirix.oversea.business.pay.CTIResponse;
import com.bravirix.oversea.comm.GlobalData;
import com.bravirix.oversea.comm.IabBroadcastReceiver;
import com.bravirix.oversea.comm.ReportDataHolder;
import com.bravirix.oversea.newapi.params.BillingFlowParams;
import com.bravirix.oversea.newapi.response.GetProductCallback;
import com.bravirix.oversea.newapi.response.InfoCallback;
import com.bravirix.oversea.newnetwork.http.NetCallbackWrapper;
import com.bravirix.oversea.newnetwork.http.ProductCallbackWrapper;
import com.bravirix.oversea.newnetwork.http.ReporterHolder;
import com.bravirix.oversea.newnetwork.model.NetResponseModel;
import com.bravirix.oversea.newnetwork.model.ProductInfoRequest;
import com.bravirix.oversea.newnetwork.model.RequestModel2;
import com.bravirix.oversea.newnetwork.service.CTINetDetectService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The pay API: init once with the game and player, then product info, promotion info, pay and
 * reProvide. Answers come on the main thread.
 */
public final class CTIPayAPI {
    /**
     * The action the receiver registered in init listens for.
     */
    public static final String RESTORE_ACTION = "com.android.vending.billing.PURCHASES_UPDATED";
    /**
     * Created eagerly, so singleton() needs no locking.
     */
    private static final CTIPayAPI INSTANCE = new CTIPayAPI();

    /**
     * Order keys for pay; incrementAndGet makes the first key 1 and keeps keys distinct across
     * threads until the int wraps.
     */
    private final AtomicInteger orderKeys = new AtomicInteger();
    /**
     * Set only by a successful init; before that it is null, and the product-info success path
     * passes that null on.
     */
    private volatile Context applicationContext;
    /**
     * Created once under the lock in init; reProvide treats null as not initialised.
     */
    private RestoreManager restoreManager;
    /**
     * Holds the result of the latest setIDCInfo only, so a failing later call makes init refuse
     * again after an earlier success.
     */
    private volatile boolean idcInfoApplied;

    public static CTIPayAPI singleton() {
        return INSTANCE;
    }

    public void setLogEnable(boolean enable) {
        CTILog.setLogEnable(enable);
    }

    public String getEnv() {
        return GlobalData.singleton().env;
    }

    /** "release", "sandbox" or "dev"; pick it before setIDCInfo. */
    public void setEnv(String env) {
        // The general and pay env always take the same value here.
        GlobalData.singleton().env = env;
        GlobalData.singleton().payEnv = env;
    }

    /** The pay domains and IP list per env, as JSON (see GlobalData.applyIdcInfo). */
    public void setIDCInfo(String idcInfo) {
        idcInfoApplied = GlobalData.singleton().applyIdcInfo(idcInfo);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Answers 0 once the session is set up and the net detect started; -1 with no context, no pay
     * domain for the env, or no offerId/openId.
     */
    public void init(Activity activity, CTIGameRequest request, ICTIPayUpdateCallBack callback) {
        // Without an activity the application is looked up by reflection; if that fails, the
        // result is null and the -1 answer below follows.
        Context context = activity != null ? activity.getApplicationContext() : currentApplication();
        if (context == null) {
            callback.onUpdate(-1, "no context");
            return;
        }
        GlobalData gd = GlobalData.singleton();
        // Checked before any GlobalData field is written, so a rejected init leaves the previous
        // session values in place.
        if (TextUtils.isEmpty(request.offerId) || TextUtils.isEmpty(request.openId)) {
            callback.onUpdate(-1, "offerId and openId are required");
            return;
        }
        if (!idcInfoApplied || TextUtils.isEmpty(gd.domain)) {
            callback.onUpdate(-1, "idcInfo has no domain for env " + gd.env);
            return;
        }
        // These values are overwritten on every accepted init, even when the log and receiver
        // already exist. providerOfferId fills both providerOfferId and provideAppID.
        applicationContext = context;
        gd.offerID = request.offerId;
        gd.providerOfferId = request.providerOfferId;
        gd.provideAppID = request.providerOfferId;
        gd.openID = request.openId;
        gd.serverId = request.serverId;
        gd.roleId = request.roleId;
        gd.payChannel = request.mpInfo.payChannel;
        gd.regionCode = request.regionCode;
        gd.currencyCode = request.currencyCode;

        // CTILog.init keeps only the first LogInfo, so log files stay under the first offerId's
        // subfolder even when a later init brings another offerId.
        LogInfo logInfo = new LogInfo();
        logInfo.context = context;
        logInfo.baseDir = context.getFilesDir().getAbsolutePath();
        logInfo.subFolder = request.offerId;
        CTILog.init(logInfo);
        CTILog.i("CTIPayAPI", "init offerId=" + gd.offerID + " env=" + gd.env + " payChannel=" + gd.payChannel);

        // The lock runs this setup at most once per instance, even with concurrent init calls. The
        // receiver is registered on the application context rather than the activity.
        synchronized (this) {
            if (restoreManager == null) {
                restoreManager = new RestoreManager(context);
                CallbackWrapper wrapper = new CallbackWrapper(null);
                wrapper.manager = restoreManager;
                CTIPayManager manager = InstanceHolder.sharedInstance;
                manager.broadcastReceiver = new IabBroadcastReceiver(wrapper);
                IntentFilter filter = new IntentFilter(RESTORE_ACTION);
                // From API 33 a runtime-registered receiver must declare whether it is exported;
                // RECEIVER_EXPORTED lets a broadcast from another app reach it.
                if (Build.VERSION.SDK_INT >= 33) {
                    context.getApplicationContext().registerReceiver(manager.broadcastReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(manager.broadcastReceiver, filter);
                }
                manager.initialized = true;
            }
        }
        // The entry is added before uploadReports is called, so it is already in the store when
        // the upload starts.
        ReportDataHolder.reportStore.addEntry("sdk.bravirix.init",
                "offerId=" + gd.offerID + "&env=" + gd.env + "&payChannel=" + gd.payChannel);
        ReporterHolder.reporter.uploadReports(new ReportCallback(2));
        // The detect service is started on every accepted init, and 0 is answered only after
        // startService returns.
        context.startService(new Intent(context, CTINetDetectService.class));
        callback.onUpdate(0, "");
    }

    /** Answers the product info JSON {retCode, innerCode, retMsg, respInfo[]}. */
    public void getProductInfo(CTIProductRequest request, final InfoCallback callback) {
        // The fetcher is chosen by the request's pay channel, and that channel is also stored as
        // the value for each sku.
        final ProductInfoFetcher fetcher = InstanceHolder.sharedInstance.getChannelHelper()
                .createProductInfo(request.getPayChannel());
        // Duplicate skus collapse into one map entry.
        final HashMap<String, String> skus = new HashMap<>();
        for (String sku : request.unifiedSkuLists) {
            skus.put(sku, request.getPayChannel());
        }
        ProductInfoRequest httpRequest = new ProductInfoRequest(request.unifiedSkuLists, request.getPayChannel());
        sender().send(httpRequest, new NetResponseModel(new ProductCallbackWrapper(ReporterHolder.reporter,
                new GetProductCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        // A transport success can still carry a nonzero ret, which is answered as
                        // an error, like a failure or stop. Only ret 0 reaches the fetcher, which
                        // then answers callback itself.
                        if (response.resultCode == 0) {
                            fetcher.getProductInfo(applicationContext, skus, ((NetResponseModel) response).resultJson, callback);
                        } else {
                            callback.callback(productError(response));
                        }
                    }

                    @Override
                    public void onFailure(HttpResponse response) {
                        callback.callback(productError(response));
                    }

                    @Override
                    public void onStop(HttpResponse response) {
                        callback.callback(productError(response));
                    }
                }, 0)));
    }

    /**
     * Example: resultCode 500 and message timeout give
     * {"retCode":"-1","innerCode":"500","retMsg":"timeout","respInfo":[]}; both codes are strings.
     */
    private static String productError(HttpResponse response) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("retCode", "-1");
            obj.put("innerCode", String.valueOf(response.resultCode));
            obj.put("retMsg", response.resultMsg);
            obj.put("respInfo", new JSONArray());
        } catch (Exception ignored) {
        }
        return obj.toString();
    }

    /** Answers {"ret":0,"err_code":"0","msg":{server answer}} or {"ret":code,"msg":text}. */
    public void getPromotionInfo(CTIPromotionRequest request, final ICTIPromotionCallback callback) {
        RequestModel2 httpRequest = new RequestModel2(request.unifiedSkuLists, request.paymentMethod);
        sender().send(httpRequest, new NetResponseModel(new NetCallbackWrapper(ReporterHolder.reporter,
                new ICTINetCallBack() {
                    @Override
                    public void BravirixNetError(String name, int code, String msg) {
                        callback.onPromotionInfoResp(error(code, msg));
                    }

                    @Override
                    public void BravirixNetStop(String name) {
                        callback.onPromotionInfoResp(error(-1, "stopped"));
                    }

                    @Override
                    public void BravirixNetFinish(String name, String json) {
                        // The server's JSON is handed over as it is; a stop becomes ret -1 with
                        // msg stopped.
                        callback.onPromotionInfoResp(json);
                    }
                }, "introprice", 0)));
    }

    /**
     * Example: error(-1, "stopped") gives {"ret":-1,"msg":"stopped"}; here ret stays a number,
     * unlike in productError.
     */
    private static String error(int code, String msg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ret", code);
            obj.put("msg", msg);
        } catch (Exception ignored) {
        }
        return obj.toString();
    }

    /**
     * Starts a pay for payInfo (JSON, see CTIPayRequest) on its pay channel (the init channel when
     * absent); callBack gets the result.
     */
    public void pay(Activity activity, CTIPayRequest request, final ICTICallBack callBack) {
        JSONObject info;
        try {
            // Malformed payInfo is answered at once with PAY_ERROR, before any key is taken, order
            // stored or report queued.
            info = new JSONObject(request.payInfo);
        } catch (Exception e) {
            callBack.BravirixPayCallBack(new CTIResponse(CTIResponse.PAY_ERROR, "", "payInfo is not a JSON object"));
            return;
        }
        GlobalData gd = GlobalData.singleton();
        final BillingFlowParams params = new BillingFlowParams(info, gd.payChannel);
        final int key = orderKeys.incrementAndGet();
        // Example: with no billNo in payInfo, offerId 123 and key 5, the result is
        // bravirix_123_<current millis>_5. The key keeps two pays in the same millisecond apart.
        String billNo = info.optString("billNo", "bravirix_" + gd.offerID + "_" + System.currentTimeMillis() + "_" + key);
        final CTIPayManager manager = InstanceHolder.sharedInstance;
        // orders is created lazily, and both the insert here and the delete in the result callback
        // lock the manager so they cannot race.
        synchronized (manager) {
            if (manager.orders == null) {
                manager.orders = new SparseArray();
            }
            // Whichever way the result comes back (channel or pay page), it carries the order's
            // appExtends and ends the order.
            manager.orders.put(key, new CTIOrder(key, params, new ICTICallBack() {
                @Override
                public void BravirixPayCallBack(CTIResponse response) {
                    if (response != null) {
                        response.setAppExtends(params.getExtra().getAppExtends());
                    }
                    synchronized (manager) {
                        manager.orders.delete(key);
                    }
                    callBack.BravirixPayCallBack(response);
                }

                @Override
                public void BravirixPayNeedLogin() {
                    // Asking for login leaves the order stored; only a pay result removes it.
                    callBack.BravirixPayNeedLogin();
                }
            }));
        }
        // The order is already stored before the channel is started below, so a result from the
        // channel finds its callback.
        ReportDataHolder.reportStore.addEntry("sdk.bravirix.pay.start",
                "billNo=" + billNo + "&payChannel=" + params.getPayChannel() + "&productId=" + params.getProductID());
        // CTIPayModel carries the same key the order was stored under.
        manager.getChannelHelper().createPayChannel(params.getPayChannel())
                .start(new CTIPayBaseView(activity), new CTIPayModel(key, billNo, params), info);
    }

    /** Delivers again what the restore channels still hold as bought. */
    public void reProvide(ICTIPayUpdateCallBack callback) {
        // Read once into a local so the null check and the call use the same instance.
        RestoreManager manager = restoreManager;
        if (manager == null) {
            callback.onUpdate(-1, "init first");
            return;
        }
        manager.reProvide(callback);
    }

    private static RequestSender sender() {
        // Whatever host ReporterHolder.reporter holds; the cast throws if it is not a
        // RequestSender.
        return (RequestSender) ReporterHolder.reporter.host;
    }

    private static Context currentApplication() {
        try {
            // currentActivityThread and getApplication are hidden framework methods; any failure,
            // including denied access, yields null.
            Class<?> at = Class.forName("android.app.ActivityThread");
            Object thread = at.getMethod("currentActivityThread").invoke(null);
            Application app = (Application) at.getMethod("getApplication").invoke(thread);
            return app == null ? null : app.getApplicationContext();
        } catch (Exception e) {
            return null;
        }
    }
}
