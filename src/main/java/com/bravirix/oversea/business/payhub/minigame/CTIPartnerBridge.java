/*
 * Drives a partner payment SDK that is reached only through reflection. init resolves a base
 * package name from the app's manifest meta-data, loads the PayAPI class under it, takes its
 * static singleton and calls miniGameInit with an InitRequest built by reflection. The package,
 * class and instance are kept in fields, so pay can run only after an init that got past the
 * singleton lookup. pay copies CTIPartnerPayParams into a reflectively built PayRequest, wraps the
 * caller's Consumer in a dynamic proxy of the partner's callback interface, and calls miniGamePay.
 * Partner responses are read back through getters into PayResultData, and reflection failures in
 * pay reach the consumer as retCode "2" rather than as exceptions.
 */
package com.bravirix.oversea.business.payhub.minigame;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bravirix.comm.CTILog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;

/**
 * Reflective bridge to the partner's minigame PayAPI.
 *
 * <p>Reflects against classes under {@code <hostBase>.api.PayAPI},
 * {@code <hostBase>.model.InitRequest}, {@code <hostBase>.model.PayRequest},
 * {@code <hostBase>.callback.IPayCallback}. Where
 * {@code <hostBase>} defaults to {@code com.onestore.minigame.pay} and can be
 * overridden by the {@link #META_KEY} manifest meta-data.</p>
 *
 * <p>The callback passed to {@link #pay(CTIPartnerPayParams, Consumer)} is
 * invoked from a {@link java.lang.reflect.Proxy} that implements the
 * {@code callback.IPayCallback} interface found at runtime, so the SDK
 * never references that interface by name at compile time.</p>
 */
public class CTIPartnerBridge {

    private static final String TAG = "CTIPartnerBridge";

    /** Manifest <meta-data> key developer fills to switch partner pkg. */
    public static final String META_KEY = "bravirix.minigame.pay_partner_base_package";

    /** Fallback applied when meta-data is absent. */
    public static final String DEFAULT_HOST_BASE_PACKAGE = "com.onestore.minigame.pay";

    /**
     * Set by init and reused by pay to build the PayRequest and IPayCallback class names, so both
     * calls reach classes under the same package.
     */
    private String hostBasePackage = DEFAULT_HOST_BASE_PACKAGE;
    private Class<?> payApiClass;
    /**
     * Result of the static singleton() call; pay checks this field and payApiClass before doing
     * anything.
     */
    private Object payApiInstance;

    public CTIPartnerBridge() {
    }

    /**
     * Reflect against the partner PayAPI: resolve base package, init
     * the singleton, call {@code miniGameInit}.
     *
     * @return true on partner-side success, false on any partner
     *         exception (which is caught + logged here)
     */
    public boolean init(Context context, String partnerAppId, String env) {
        try {
            // Resolved again on each init; for example, meta-data "x.y" makes the next line load
            // x.y.api.PayAPI.
            hostBasePackage = resolveBasePackage(context);
            payApiClass = Class.forName(hostBasePackage + ".api.PayAPI");
            Method singleton = payApiClass.getMethod("singleton");
            // singleton is static, which is why the receiver is null.
            payApiInstance = singleton.invoke(null);

            // build InitRequest via its no-arg ctor + setters
            Class<?> initReqClass = Class.forName(hostBasePackage + ".model.InitRequest");
            // Class.newInstance needs an accessible no-arg constructor; an exception from it or
            // from either setter lands in the catch, and init returns false.
            Object initReq = initReqClass.newInstance();
            initReqClass.getMethod("setPartnerAppId", String.class).invoke(initReq, partnerAppId);
            initReqClass.getMethod("setEnv", String.class).invoke(initReq, env);

            Method miniGameInit = payApiClass.getMethod("miniGameInit", initReqClass);
            Object ret = miniGameInit.invoke(payApiInstance, initReq);
            // Only a Boolean true counts as success; a void or non-Boolean return gives false.
            boolean ok = (ret instanceof Boolean) && ((Boolean) ret).booleanValue();
            CTILog.d(TAG, "init() result=" + ok + ", base=" + hostBasePackage);
            return ok;
        } catch (Throwable t) {
            CTILog.e(TAG, "init() reflection failed: " + t);
            return false;
        }
    }

    /**
     * Build PayRequest + IPayCallback proxy, then reflect into
     * {@code miniGamePay}.
     */
    public void pay(final CTIPartnerPayParams params, final Consumer<PayResultData> callback) {
        try {
            // A pay before init, or after an init that failed at the class or singleton step,
            // still answers the consumer with a retCode "2" result instead of leaving it waiting.
            if (payApiClass == null || payApiInstance == null) {
                CTILog.e(TAG, "pay() called before successful init");
                callback.accept(fail("pay called before init"));
                return;
            }

            Class<?> payReqClass = Class.forName(hostBasePackage + ".model.PayRequest");
            Object payReq = payReqClass.newInstance();
            // These seven setters are required: a missing one throws NoSuchMethodException into
            // the outer catch and fails the whole pay.
            payReqClass.getMethod("setItemId", String.class).invoke(payReq, params.getItemId());
            payReqClass.getMethod("setItemName", String.class).invoke(payReq, params.getItemName());
            payReqClass.getMethod("setCurrencyCode", String.class).invoke(payReq, params.getCurrencyCode());
            payReqClass.getMethod("setRegionCode", String.class).invoke(payReq, params.getRegionCode());
            payReqClass.getMethod("setOrderId", String.class).invoke(payReq, params.getOrderId());
            payReqClass.getMethod("setMetaData", String.class).invoke(payReq, params.getMetaData());
            payReqClass.getMethod("setPartnerExtraData", String.class).invoke(payReq, params.getPartnerExtraData());
            // The remaining four go through safeSetStringField, so partner classes without these
            // setters are tolerated.
            safeSetStringField(payReqClass, payReq, "setUserId", params.getUserId());
            safeSetStringField(payReqClass, payReq, "setServerId", params.getServerId());
            safeSetStringField(payReqClass, payReq, "setRoleId", params.getRoleId());
            safeSetStringField(payReqClass, payReq, "setMiniGameAppId", params.getMiniGameAppId());

            Class<?> cbIface = Class.forName(hostBasePackage + ".callback.IPayCallback");
            // The proxy is defined in the interface's own class loader so the partner sees it as
            // an implementation of its IPayCallback.
            ClassLoader loader = cbIface.getClassLoader();
            final CTIPartnerBridge bridge = this;
            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // The partner result arrives as the single argument; it is mapped and handed
                    // to the consumer on whichever thread the partner calls back on.
                    if ("onPayResult".equals(method.getName()) && args != null && args.length == 1) {
                        PayResultData data = bridge.readPayResponse(args[0]);
                        callback.accept(data);
                        return null;
                    }
                    // Object-level methods on the dynamic proxy.
                    String n = method.getName();
                    // A proxy also routes Object's toString, hashCode and equals through this
                    // handler, so they are answered here to keep logging and hash-based containers
                    // working.
                    if ("toString".equals(n)) {
                        return "CTIPartnerBridge$IPayCallbackProxy";
                    }
                    if ("hashCode".equals(n)) {
                        return System.identityHashCode(proxy);
                    }
                    if ("equals".equals(n)) {
                        Object other = (args != null) ? args[0] : null;
                        return proxy == other;
                    }
                    return null;
                }
            };
            Object proxyCb = Proxy.newProxyInstance(loader, new Class<?>[]{cbIface}, handler);

            Method miniGamePay = payApiClass.getMethod("miniGamePay", payReqClass, cbIface);
            // The return value is ignored; the outcome reaches the consumer only through the proxy
            // or the catch below.
            miniGamePay.invoke(payApiInstance, payReq, proxyCb);
        } catch (Throwable t) {
            CTILog.e(TAG, "pay() reflection failed: " + t);
            callback.accept(fail("pay reflection failed: " + t));
        }
    }

    /**
     * Copies the response's five string getters into PayResultData; a null response maps to
     * retCode "2", like the bridge's other failures.
     */
    private PayResultData readPayResponse(Object response) {
        PayResultData d = new PayResultData();
        if (response == null) {
            d.setRetCode("2");
            d.setErrMsg("null PayResponse");
            return d;
        }
        // Getters are looked up on the runtime class, so no partner type is needed at compile
        // time; a missing getter leaves that field as an empty string.
        d.setRetCode(readString(response, "getRetCode"));
        d.setErrMsg(readString(response, "getErrMsg"));
        d.setMetaData(readString(response, "getMetaData"));
        d.setPartnerExtraData(readString(response, "getPartnerExtraData"));
        d.setTransactionId(readString(response, "getTransactionId"));
        return d;
    }

    /**
     * A null value and any reflection failure both become "", so callers cannot tell them apart;
     * non-String values are converted with String.valueOf.
     */
    private String readString(Object obj, String getter) {
        try {
            Method m = obj.getClass().getMethod(getter);
            Object v = m.invoke(obj);
            return (v == null) ? "" : String.valueOf(v);
        } catch (Throwable t) {
            CTILog.e(TAG, "readString() failed for " + getter + ": " + t);
            return "";
        }
    }

    /**
     * Falls back to DEFAULT_HOST_BASE_PACKAGE for a null context, for missing or empty meta-data,
     * or for any PackageManager failure, so init always gets a non-null package.
     */
    private String resolveBasePackage(Context context) {
        if (context == null) {
            CTILog.w(TAG, "resolveBasePackage() context null, fallback to " + DEFAULT_HOST_BASE_PACKAGE);
            return DEFAULT_HOST_BASE_PACKAGE;
        }
        try {
            // Without GET_META_DATA, ApplicationInfo.metaData stays null and the default would
            // always be used.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String value = null;
            if (ai != null && ai.metaData != null) {
                // Bundle.getString returns null when the entry is not a String, which also leads
                // to the default.
                value = ai.metaData.getString(META_KEY);
            }
            if (value == null || value.isEmpty()) {
                CTILog.w(TAG, "meta-data " + META_KEY + " missing/empty, fallback to " + DEFAULT_HOST_BASE_PACKAGE);
                return DEFAULT_HOST_BASE_PACKAGE;
            }
            return value;
        } catch (Throwable t) {
            CTILog.w(TAG, "resolveBasePackage() failed, fallback to " + DEFAULT_HOST_BASE_PACKAGE + ": " + t);
            return DEFAULT_HOST_BASE_PACKAGE;
        }
    }

    /**
     * Separates a setter the partner class lacks (debug log) from one that exists but throws
     * (error log); neither case aborts the pay.
     */
    private static void safeSetStringField(Class<?> cls, Object target, String setterName, String value) {
        try {
            Method m = cls.getMethod(setterName, String.class);
            m.invoke(target, value);
        } catch (NoSuchMethodException nsme) {
            CTILog.d(TAG, "safeSetStringField() skip " + setterName + " (not found on partner)");
        } catch (Throwable t) {
            CTILog.e(TAG, "safeSetStringField() failed for " + setterName + ": " + t);
        }
    }

    /**
     * Builds the retCode "2" result shared by the bridge's own failure paths, which CTIPay routes
     * to its pay-error branch.
     */
    private PayResultData fail(String errMsg) {
        PayResultData d = new PayResultData();
        d.setRetCode("2");
        d.setErrMsg(errMsg);
        return d;
    }
}
