/*
 * Backs WxaApi, InternalApi and WxaDebugApi with a local engine. create() builds the instance and
 * stores it in a static field, and current(), Provider.holder and the other classes in this
 * package read that field, so callers reach the api created most recently. Many WxaApi calls first
 * report themselves through RuntimeReports. They then store a setting, answer their listener at
 * once, or work on zero-filled files under filesDir/wxa_standin and the SharedPreferences
 * "wxa_standin_runtime", which keeps the auth code, the tdi user id, the launch records as a JSON
 * array and the time offline data was last seen. A launch saves its record, writes the cache
 * files, waits up to ten seconds for the launch preparation, and starts WxaGamePageActivity only
 * if that preparation returns a SysConfig. A close goes to the close-retain listeners first when
 * any are registered. realCloseWxaApp then reports the close, finishes the page, tells the runtime
 * services and notifies the close listeners.
 */
package com.tencent.luggage.wxaapi.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.luggage.util.OffLineConfig;
import com.tencent.luggage.wxa.dq.f;
import com.tencent.luggage.wxa.launch.InitConfig;
import com.tencent.luggage.wxa.launch.WxaLaunchPrepare;
import com.tencent.luggage.wxa.ilinklogin.IlinkOpenIdentityStore;
import com.tencent.luggage.wxaapi.CapsuleShowTiming;
import com.tencent.luggage.wxaapi.ClearWxaCacheOption;
import com.tencent.luggage.wxaapi.FloatingWidgetConfig;
import com.tencent.luggage.wxaapi.FloatingWidgetEventListener;
import com.tencent.luggage.wxaapi.InitCallback;
import com.tencent.luggage.wxaapi.InternalApi;
import com.tencent.luggage.wxaapi.LaunchWxaAppResult;
import com.tencent.luggage.wxaapi.LaunchWxaAppResultListener;
import com.tencent.luggage.wxaapi.LaunchWxaAppResultListenerWithErrMsg;
import com.tencent.luggage.wxaapi.PreDownloadBaseInfoResultCode;
import com.tencent.luggage.wxaapi.PreDownloadBaseInfoResultListener;
import com.tencent.luggage.wxaapi.PreDownloadCodeResultCode;
import com.tencent.luggage.wxaapi.PreDownloadCodeResultListener;
import com.tencent.luggage.wxaapi.PreloadWxaProcessEnvResult;
import com.tencent.luggage.wxaapi.PreloadWxaProcessEnvResultListener;
import com.tencent.luggage.wxaapi.ShortcutConfigData;
import com.tencent.luggage.wxaapi.TdiAuthCheckStateListener;
import com.tencent.luggage.wxaapi.TdiAuthErrCode;
import com.tencent.luggage.wxaapi.TdiAuthListener;
import com.tencent.luggage.wxaapi.TdiAuthState;
import com.tencent.luggage.wxaapi.UploadLogResultCode;
import com.tencent.luggage.wxaapi.UploadLogResultListener;
import com.tencent.luggage.wxaapi.ViewProvider;
import com.tencent.luggage.wxaapi.WxaApi;
import com.tencent.luggage.wxaapi.WxaAppBackInterceptor;
import com.tencent.luggage.wxaapi.WxaAppCacheSizeListener;
import com.tencent.luggage.wxaapi.WxaAppCloseEventListener;
import com.tencent.luggage.wxaapi.WxaAppCloseRetainPrivateListener;
import com.tencent.luggage.wxaapi.WxaAppLaunchedRecord;
import com.tencent.luggage.wxaapi.WxaDebugApi;
import com.tencent.luggage.wxaapi.WxaExtendApiJSBridge;
import com.tencent.luggage.wxaapi.WxaGameActionSheetDelegate;
import com.tencent.luggage.wxaapi.WxaLoginStatusInvalidListener;
import com.tencent.luggage.wxaapi.WxaNativeCrashListener;
import com.tencent.luggage.wxaapi.WxaProfileModel;
import com.tencent.mm.plugin.appbrand.appcache.ak;
import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the game runtime SDK's engine behind {@link WxaApi}: a plain engine, not the real runtime.
 * <ul>
 * <li>createApi sets up MMKV (the runtime owns it) and init succeeds, starting the runtime-side services
 * ({@link WxaRuntimeServices});</li>
 * <li>sendCustomAuth logs in with the JSON auth data's "auth_code" through the runtime's custom auth login
 * (CustomAuthLogin and the ilink session), which refuses an empty one; the auth and the tdi user id are kept in the
 * SharedPreferences "wxa_standin_runtime";</li>
 * <li>preDownloadCode writes the game's code package and pre-renders the game
 * ({@link WxaRuntimeServices#preRender});</li>
 * <li>a launch takes the game's pre-rendered runtime if a preload made one and runs the launch preparation
 * (WxaLaunchPrepare) before the page opens; a failed preparation fails the launch;</li>
 * <li>launchWxaApp opens {@link WxaGamePageActivity} for the appId, records the launch (lastLaunchTime in nanoseconds
 * since the epoch), reads newly extracted offline data and writes the app's cache files
 * under filesDir/wxa_standin/&lt;appId&gt; (a code package per version type, a temp file, a storage file); launch
 * records, profiles, cache sizes and cache clearing answer from these records and files;</li>
 * <li>closing a game asks the close-retain listeners first (the host then calls realCloseWxaApp), the back key asks the
 * back interceptors; menus, view provider, floating widget and shortcut settings are kept for the game page;</li>
 * <li>the runtime's reports go out at their moments ({@link RuntimeReports}): the device at init, each call of the
 * api, each launch and login, a close by the user and the game's performance when it closes.</li>
 * <li>reload restarts an open game's runtime with its config read anew (updateApp).</li>
 * </ul>
 */
public class WxaApiImpl implements WxaApi, InternalApi, WxaDebugApi {
    private static final String TAG = "WxaApiStandIn";
    private static final String PREFS = "wxa_standin_runtime";
    private static final String KEY_AUTH_CODE = "auth_code";
    private static final String KEY_TDI_USER_ID = "tdi_user_id";
    private static final String KEY_RECORDS = "launch_records";
    private static final String KEY_OFFLINE_DATA_SEEN = "offline_data_seen";

    /** What the runtime's internal callers reach: provider.holder.getApi(). */
    public static final Provider provider = new Provider();

    public static final class Provider {
        public final Holder holder = Holder.INSTANCE;
    }

    public static final class Holder {
        public static final Holder INSTANCE = new Holder();

        public WxaApiImpl getApi() {
            return current;
        }

        public WxaApiImpl getCurrent() {
            return current;
        }
    }

    private static volatile WxaApiImpl current;
    private static final AtomicLong TASK_IDS = new AtomicLong();

    private final Context context;
    private final String hostAppId;
    private final int appType;
    private volatile boolean initialized;
    private boolean processEnvPreloaded;
    private int processMaxCount = 2;
    private final WxaExtendApiJSBridge jsBridge = new WxaExtendApiJSBridge();

    private final List<WxaAppBackInterceptor> backInterceptors = new CopyOnWriteArrayList<>();
    private final List<WxaAppCloseEventListener> closeEventListeners = new CopyOnWriteArrayList<>();
    private final List<WxaAppCloseRetainPrivateListener> closeRetainListeners = new CopyOnWriteArrayList<>();
    private final List<WxaLoginStatusInvalidListener> loginStatusInvalidListeners = new CopyOnWriteArrayList<>();
    private final Map<String, WxaGameActionSheetDelegate> actionSheetDelegates = new LinkedHashMap<>();
    private final List<String> kvReports = new CopyOnWriteArrayList<>();
    private final List<String> commLibDownloads = new CopyOnWriteArrayList<>();
    private WxaNativeCrashListener nativeCrashListener;
    private ViewProvider viewProvider;
    private CapsuleShowTiming capsuleShowTiming;
    private FloatingWidgetConfig floatingWidgetConfig;
    private FloatingWidgetEventListener floatingWidgetEventListener;
    private ShortcutConfigData shortcutConfig;
    private float containerDisplayArea = 1f;
    private boolean debugIP;
    private String debugIPAddress = "";

    private WxaApiImpl(Context context, String hostAppId, int appType) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.hostAppId = hostAppId;
        this.appType = appType;
    }

    public static WxaApiImpl create(Context context, String hostAppId, int appType) {
        WxaApiImpl api = new WxaApiImpl(context, hostAppId, appType);
        MMKV.initialize(api.context);
        current = api;
        Log.i(TAG, "createApi hostAppId=" + hostAppId + " appType=" + appType);
        return api;
    }

    /** The api created last (the one the game page belongs to). */
    public static WxaApiImpl current() {
        return current;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // region init and settings

    @Override
    public void init(InitCallback callback) {
        RuntimeReports.onApiCall(hostAppId, "init", null, true);
        initialized = true;
        if (context instanceof Application) {
            WxaRuntimeServices.init((Application) context);
        }
        RuntimeReports.onInit(hostAppId);
        String line = "init ok: game runtime stand-in ready, sdkVersion=" + Constants.getSDKVersion() + " hostAppId=" + hostAppId;
        Log.i(TAG, line);
        // also on stdout, where the start command under Robolectric shows it
        System.out.println(TAG + ": " + line);
        callback.onInitResult(true, null);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getHostAppId() {
        return hostAppId;
    }

    @Override
    public void setWxaProcessMaxCount(int count) {
        RuntimeReports.onApiCall(hostAppId, "setWxaProcessMaxCount", null, true);
        processMaxCount = count;
    }

    public int getWxaProcessMaxCount() {
        return processMaxCount;
    }

    @Override
    public void addWxaAppBackInterceptor(WxaAppBackInterceptor interceptor) {
        RuntimeReports.onApiCall(hostAppId, "addWxaAppBackInterceptor", null, true);
        backInterceptors.add(interceptor);
    }

    @Override
    public void addWxaAppCloseEventListener(WxaAppCloseEventListener listener) {
        RuntimeReports.onApiCall(hostAppId, "addWxaAppCloseEventListener", null, true);
        closeEventListeners.add(listener);
    }

    @Override
    public void addWxaLoginStatusInvalidListener(WxaLoginStatusInvalidListener listener) {
        RuntimeReports.onApiCall(hostAppId, "addWxaLoginStatusInvalidListener", null, true);
        loginStatusInvalidListeners.add(listener);
    }

    @Override
    public void setWxaNativeCrashListener(WxaNativeCrashListener listener) {
        RuntimeReports.onApiCall(hostAppId, "setWxaNativeCrashListener", null, true);
        nativeCrashListener = listener;
    }

    @Override
    public void setViewProvider(ViewProvider provider, CapsuleShowTiming timing) {
        RuntimeReports.onApiCall(hostAppId, "setViewProvider", null, true);
        viewProvider = provider;
        capsuleShowTiming = timing;
    }

    public ViewProvider getViewProvider() {
        return viewProvider;
    }

    public CapsuleShowTiming getCapsuleShowTiming() {
        return capsuleShowTiming;
    }

    @Override
    public void setFloatingWidgetConfig(FloatingWidgetConfig config) {
        RuntimeReports.onApiCall(hostAppId, "setFloatingWidgetConfig", null, true);
        floatingWidgetConfig = config;
        GamePageHost.setFloatingWidgetConfig(config);
    }

    public FloatingWidgetConfig getFloatingWidgetConfig() {
        return floatingWidgetConfig;
    }

    @Override
    public void setFloatingWidgetEventListener(FloatingWidgetEventListener listener) {
        RuntimeReports.onApiCall(hostAppId, "setFloatingWidgetEventListener", null, true);
        floatingWidgetEventListener = listener;
        GamePageHost.setFloatingWidgetEventListener(listener);
    }

    public FloatingWidgetEventListener getFloatingWidgetEventListener() {
        return floatingWidgetEventListener;
    }

    @Override
    public void dismissFloatingWidget() {
        RuntimeReports.onApiCall(hostAppId, "dismissFloatingWidget", null, true);
        Log.i(TAG, "dismissFloatingWidget");
        // the open panel collapses; its event listener hears the game resume once it has
        com.tencent.luggage.floatingwidget.FloatingWidgetApiManager.INSTANCE.dismissAll();
    }

    @Override
    public void setShortcutConfig(ShortcutConfigData config) {
        RuntimeReports.onApiCall(hostAppId, "setShortcutConfig", null, true);
        shortcutConfig = config;
        GamePageHost.setShortcutConfig(config);
    }

    public ShortcutConfigData getShortcutConfig() {
        return shortcutConfig;
    }

    @Override
    public void addGameActionSheetDelegate(String key, WxaGameActionSheetDelegate delegate) {
        RuntimeReports.onApiCall(hostAppId, "addGameActionSheetDelegate", null, true);
        synchronized (actionSheetDelegates) {
            actionSheetDelegates.put(key, delegate);
            GamePageHost.addGameActionSheetDelegate(key, delegate);
        }
    }

    /** The action sheet delegates by key, in the order first added. */
    public Map<String, WxaGameActionSheetDelegate> getGameActionSheetDelegates() {
        synchronized (actionSheetDelegates) {
            return new LinkedHashMap<>(actionSheetDelegates);
        }
    }

    /** Called with reflection by hosts that set the game container's share of the screen. */
    public void setWxaContainerDisplayArea(float ratio) {
        containerDisplayArea = ratio;
    }

    public float getWxaContainerDisplayArea() {
        return containerDisplayArea;
    }

    // endregion

    // region preload

    @Override
    public void preloadWxaProcessEnv(int appType, PreloadWxaProcessEnvResultListener listener) {
        RuntimeReports.onApiCall(hostAppId, "preloadWxaProcessEnv", null, true);
        PreloadWxaProcessEnvResult result = processEnvPreloaded
                ? PreloadWxaProcessEnvResult.Preload_AlreadyPreloaded : PreloadWxaProcessEnvResult.Preload_OK;
        processEnvPreloaded = true;
        listener.onResult(result);
    }

    @Override
    public void preDownloadBaseInfo(List<String> appIds, PreDownloadBaseInfoResultListener listener) {
        RuntimeReports.onApiCall(hostAppId, "preDownloadBaseInfo", null, appIds != null && !appIds.isEmpty());
        listener.onResult(appIds == null || appIds.isEmpty()
                ? PreDownloadBaseInfoResultCode.Fail_InvalidArgs : PreDownloadBaseInfoResultCode.Success_AllInfoUpdate);
    }

    @Override
    public void preDownloadCode(String appId, PreDownloadCodeResultListener listener) {
        RuntimeReports.onApiCall(hostAppId, "preDownloadCode", appId, appId != null && !appId.isEmpty());
        if (appId == null || appId.isEmpty()) {
            listener.onResult(PreDownloadCodeResultCode.Fail_InvalidArgs);
            return;
        }
        File pkg = pkgFile(appId, 0);
        if (pkg.exists()) {
            WxaRuntimeServices.preRender(appId);
            listener.onResult(PreDownloadCodeResultCode.Success_AllPkgDownloadedPrevious);
            return;
        }
        writeFile(pkg, 4096);
        WxaRuntimeServices.preRender(appId);
        listener.onResult(PreDownloadCodeResultCode.Success_AllPkgDownloaded);
    }

    // endregion

    // region launch and close

    @Override
    public long launchWxaApp(Context context, String appId, int versionType, String enterPath, Map<String, ?> extraData,
                             LaunchWxaAppResultListener listener) {
        RuntimeReports.onApiCall(hostAppId, "launchWxaApp", appId, appId != null && !appId.trim().isEmpty());
        long now = System.currentTimeMillis();
        if (appId == null || appId.trim().isEmpty()) {
            notifyLaunch(listener, appId, versionType, now, LaunchWxaAppResult.FailInvalidArgs, "appId is empty");
            return -1;
        }
        long taskId = TASK_IDS.incrementAndGet();
        saveRecord(new WxaAppLaunchedRecord(appId, versionType, TimeUnit.MILLISECONDS.toNanos(now)));
        writeFile(pkgFile(appId, versionType), 4096);
        writeFile(new File(appDir(appId), "tmp/temp_" + taskId), 1024);
        writeFile(new File(appDir(appId), "storage/storage.json"), 512);
        boolean preRendered = WxaRuntimeServices.takePreRendered(new InitConfig(appId)) != null;
        Object prepared = prepareLaunch(appId, versionType);
        if (!(prepared instanceof f)) {
            Log.w(TAG, "launch preparation of " + appId + " failed: " + prepared);
            notifyLaunch(listener, appId, versionType, now, LaunchWxaAppResult.Fail, String.valueOf(prepared));
            return -1;
        }
        Intent intent = new Intent(context, WxaGamePageActivity.class)
                .putExtra(WxaGamePageActivity.EXTRA_APP_ID, appId)
                .putExtra(WxaGamePageActivity.EXTRA_VERSION_TYPE, versionType)
                .putExtra(WxaGamePageActivity.EXTRA_ENTER_PATH, enterPath)
                .putExtra(WxaGamePageActivity.EXTRA_CODE_PACKAGE, ((ak) ((f) prepared).pkgInfo).path)
                .putExtra(WxaGamePageActivity.EXTRA_PRE_RENDERED, preRendered);
        if (extraData != null) {
            intent.putExtra(WxaGamePageActivity.EXTRA_EXTRA_DATA, new JSONObject(extraData).toString());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Log.i(TAG, "launchWxaApp appId=" + appId + " versionType=" + versionType + " taskId=" + taskId
                + (preRendered ? " from its pre-rendered runtime" : ""));
        noticeExtractedOfflineData();
        WxaRuntimeServices.onGameLaunched(appId);
        context.startActivity(intent);
        notifyLaunch(listener, appId, versionType, now, LaunchWxaAppResult.OK, null);
        RuntimeReports.onLaunched(hostAppId, appType, appId, versionType, enterPath, now);
        return taskId;
    }

    /** The launch preparation (WxaLaunchPrepare) of the game's runtime: its SysConfig, or what failed. */
    private static Object prepareLaunch(String appId, int versionType) {
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        WxaRuntimeServices.prepareLaunch(new com.tencent.mm.plugin.appbrand.f(appId, versionType),
                new WxaLaunchPrepare.PrepareCallback() {
                    @Override
                    public void onSuccess(f sysConfig) {
                        outcome.complete(sysConfig);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        outcome.complete(throwable);
                    }
                });
        try {
            return outcome.get(10, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            return e;
        }
    }

    /** Offline data the host extracted (WxaOfflineApi) since the runtime last read it is read before the launch. */
    private void noticeExtractedOfflineData() {
        long extracted = new File(context.getFilesDir(),
                OffLineConfig.offLineDataDir + "/" + OffLineConfig.appidsFileName).lastModified();
        if (extracted != 0 && extracted != prefs().getLong(KEY_OFFLINE_DATA_SEEN, 0)) {
            prefs().edit().putLong(KEY_OFFLINE_DATA_SEEN, extracted).apply();
            WxaRuntimeServices.onOfflineDataExtracted();
        }
    }

    private static void notifyLaunch(LaunchWxaAppResultListener listener, String appId, int versionType, long ts,
                                     LaunchWxaAppResult result, String errMsg) {
        if (listener instanceof LaunchWxaAppResultListenerWithErrMsg) {
            ((LaunchWxaAppResultListenerWithErrMsg) listener).onLaunchResultWithErrMsg(appId, versionType, ts, result, errMsg);
        } else if (listener != null) {
            listener.onLaunchResult(appId, versionType, ts, result);
        }
    }

    /** The game page's back key: the back interceptors decide; with none the game closes. */
    public void onBackPressed(String appId) {
        RuntimeReports.onUserClose(appId);
        if (backInterceptors.isEmpty()) {
            closeWxaApp(appId, true);
            return;
        }
        for (WxaAppBackInterceptor interceptor : backInterceptors) {
            interceptor.onWxaAppBeforeClose(System.currentTimeMillis(), appId);
        }
    }

    /** Closing a game: the close-retain listeners (the host) decide and call realCloseWxaApp; with none it closes. */
    @Override
    public void closeWxaApp(String appId, boolean allowBackgroundRunning) {
        RuntimeReports.onApiCall(hostAppId, "closeWxaApp", appId, true);
        Log.i(TAG, "closeWxaApp appId=" + appId);
        if (closeRetainListeners.isEmpty()) {
            realCloseWxaApp(appId, allowBackgroundRunning);
            return;
        }
        for (WxaAppCloseRetainPrivateListener listener : closeRetainListeners) {
            listener.onWxaAppCloseRetain(appId, allowBackgroundRunning);
        }
    }

    @Override
    public void realCloseWxaApp(String appId, boolean allowBackgroundRunning) {
        Log.i(TAG, "realCloseWxaApp appId=" + appId + " allowBackgroundRunning=" + allowBackgroundRunning);
        RuntimeReports.onClosed(hostAppId, appId);
        WxaGamePageActivity.finishPage(appId);
        WxaRuntimeServices.onGameClosed(appId);
        for (WxaAppCloseEventListener listener : closeEventListeners) {
            listener.onWxaAppClose(System.currentTimeMillis(), appId);
        }
    }

    @Override
    public void reload(String appId) {
        RuntimeReports.onApiCall(hostAppId, "reload", appId, true);
        Log.i(TAG, "reload appId=" + appId);
        WxaGamePageActivity page = WxaGamePageActivity.getPage(appId);
        if (page != null) {
            // the game's runtime restarts with its config read anew; the restart reloads the page
            WxaRuntimeServices.updateApp(WxaRuntimeServices.pageOf(appId, page).getRuntime(), new InitConfig(appId));
        }
    }

    // endregion

    // region auth

    @Override
    public void checkAuthState(TdiAuthCheckStateListener listener) {
        RuntimeReports.onApiCall(hostAppId, "checkAuthState", null, true);
        String code = prefs().getString(KEY_AUTH_CODE, "");
        listener.onStateChecked(code.isEmpty() ? TdiAuthState.WechatTdi_Auth_State_NoAuth
                : TdiAuthState.WechatTdi_Auth_State_OK, null);
    }

    @Override
    public void sendCustomAuth(String iLinkAppId, String authData, int scene, String businessBuffer,
                               TdiAuthListener listener) {
        String code;
        try {
            code = new JSONObject(authData == null ? "{}" : authData).optString("auth_code", "");
        } catch (JSONException e) {
            listener.onAuthFinish(TdiAuthErrCode.WechatTdi_Auth_Err_InvalidArgs, "auth data is not JSON");
            RuntimeReports.onApiCall(hostAppId, "sendCustomAuth", null, false);
            return;
        }
        long start = System.currentTimeMillis();
        WxaRuntimeServices.sendCustomAuth(iLinkAppId, IlinkOpenIdentityStore.INSTANCE.getTdiAuthSessionType(),
                IlinkOpenIdentityStore.INSTANCE.getTdiAuthSessionModuleType(), code, scene, businessBuffer,
                (errCode, msg) -> {
                    if (errCode == TdiAuthErrCode.WechatTdi_Auth_Err_OK) {
                        String userId = "tdi_" + Integer.toHexString((iLinkAppId + ":" + code).hashCode());
                        prefs().edit().putString(KEY_AUTH_CODE, code).putString(KEY_TDI_USER_ID, userId).apply();
                        SessionInfo.instance.sessionKey.set("session_" + userId);
                        Log.i(TAG, "sendCustomAuth ok, tdiUserId=" + userId);
                    }
                    RuntimeReports.onLogin(iLinkAppId, scene, start, errCode, msg);
                    RuntimeReports.onApiCall(hostAppId, "sendCustomAuth", null, errCode == TdiAuthErrCode.WechatTdi_Auth_Err_OK);
                    listener.onAuthFinish(errCode, msg);
                });
    }

    @Override
    public void clearAuth() {
        RuntimeReports.onApiCall(hostAppId, "clearAuth", null, true);
        prefs().edit().remove(KEY_AUTH_CODE).remove(KEY_TDI_USER_ID).apply();
        SessionInfo.instance.sessionKey.set("");
    }

    @Override
    public String getTdiUserId() {
        RuntimeReports.onApiCall(hostAppId, "getTdiUserId", null, true);
        return prefs().getString(KEY_TDI_USER_ID, "");
    }

    /** The runtime found the login no longer valid: tells the host's listeners and drops the auth. */
    public void notifyLoginStatusInvalid(int reason) {
        clearAuth();
        for (WxaLoginStatusInvalidListener listener : loginStatusInvalidListeners) {
            listener.onLoginStatusInvalid(reason);
        }
    }

    // endregion

    // region records, profile and cache

    private File rootDir() {
        return new File(context.getFilesDir(), "wxa_standin");
    }

    private File appDir(String appId) {
        return new File(rootDir(), "apps/" + appId);
    }

    private File pkgFile(String appId, int versionType) {
        return new File(appDir(appId), "pkg_" + versionType + ".wxapkg");
    }

    private File publicCacheDir() {
        return new File(rootDir(), "public");
    }

    private static void writeFile(File file, int size) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        } catch (IOException e) {
            Log.w(TAG, "writeFile " + file, e);
        }
    }

    private Map<String, WxaAppLaunchedRecord> loadRecords() {
        Map<String, WxaAppLaunchedRecord> records = new LinkedHashMap<>();
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY_RECORDS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                records.put(o.getString("appId"), new WxaAppLaunchedRecord(o.getString("appId"),
                        o.optInt("versionType"), o.optLong("lastLaunchTime")));
            }
        } catch (JSONException e) {
            Log.w(TAG, "loadRecords", e);
        }
        return records;
    }

    private synchronized void storeRecords(Map<String, WxaAppLaunchedRecord> records) {
        JSONArray array = new JSONArray();
        try {
            for (WxaAppLaunchedRecord r : records.values()) {
                array.put(new JSONObject().put("appId", r.getAppId()).put("versionType", r.getVersionType())
                        .put("lastLaunchTime", r.getLastLaunchTime()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs().edit().putString(KEY_RECORDS, array.toString()).apply();
    }

    private synchronized void saveRecord(WxaAppLaunchedRecord record) {
        Map<String, WxaAppLaunchedRecord> records = loadRecords();
        records.remove(record.getAppId());
        records.put(record.getAppId(), record);
        storeRecords(records);
    }

    @Override
    public WxaProfileModel queryWxaProfileForAppId(String appId) {
        RuntimeReports.onApiCall(hostAppId, "queryWxaProfileForAppId", appId, true);
        WxaAppLaunchedRecord record = loadRecords().get(appId);
        if (record == null) {
            return null;
        }
        return new WxaProfileModel(appId, appId, "", Collections.emptyList());
    }

    /** orderByTime: newest first; reverse turns the list round. */
    @Override
    public List<WxaAppLaunchedRecord> getWxaAppLaunchedRecords(boolean orderByTime, boolean reverse) {
        RuntimeReports.onApiCall(hostAppId, "getWxaAppLaunchedRecords", null, true);
        List<WxaAppLaunchedRecord> list = new ArrayList<>(loadRecords().values());
        if (orderByTime) {
            list.sort((a, b) -> Long.compare(b.getLastLaunchTime(), a.getLastLaunchTime()));
        }
        if (reverse) {
            Collections.reverse(list);
        }
        return list;
    }

    private List<File> targets(List<? extends ClearWxaCacheOption> options) {
        List<File> files = new ArrayList<>();
        for (ClearWxaCacheOption option : options) {
            if (option instanceof ClearWxaCacheOption.ClearWxaAppPublicCache) {
                files.add(publicCacheDir());
            } else if (option instanceof ClearWxaCacheOption.ClearWxaAppTempFile) {
                files.add(new File(appDir(((ClearWxaCacheOption.ClearWxaAppTempFile) option).getWxAppId()), "tmp"));
            } else if (option instanceof ClearWxaCacheOption.ClearWxaAppPkg) {
                ClearWxaCacheOption.ClearWxaAppPkg pkg = (ClearWxaCacheOption.ClearWxaAppPkg) option;
                files.add(pkgFile(pkg.getWxAppId(), pkg.getVersionType()));
            } else if (option instanceof ClearWxaCacheOption.ClearWxaAppFileAndStorage) {
                files.add(new File(appDir(((ClearWxaCacheOption.ClearWxaAppFileAndStorage) option).getWxAppId()), "storage"));
            }
        }
        return files;
    }

    private List<File> unusedAppDirs(int days) {
        long limit = System.currentTimeMillis() - days * 24L * 3600 * 1000;
        List<File> dirs = new ArrayList<>();
        for (WxaAppLaunchedRecord record : loadRecords().values()) {
            if (TimeUnit.NANOSECONDS.toMillis(record.getLastLaunchTime()) < limit) {
                dirs.add(appDir(record.getAppId()));
            }
        }
        return dirs;
    }

    private static long size(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }

    private static long sizeOf(List<File> files) {
        long total = 0;
        for (File f : files) {
            total += size(f);
        }
        return total;
    }

    private static void delete(List<File> files) {
        for (File f : files) {
            File[] children = f.listFiles();
            if (children != null) {
                List<File> list = new ArrayList<>();
                Collections.addAll(list, children);
                delete(list);
            }
            f.delete();
        }
    }

    @Override
    public void clearWxaAppCache(List<? extends ClearWxaCacheOption> options) {
        RuntimeReports.onApiCall(hostAppId, "clearWxaAppCache", null, true);
        List<File> files = targets(options);
        Log.i(TAG, "clearWxaAppCache " + options.size() + " options, " + sizeOf(files) + " bytes");
        delete(files);
    }

    @Override
    public void clearUnusedWxaAppCache(int days) {
        RuntimeReports.onApiCall(hostAppId, "clearUnusedWxaAppCache", null, true);
        delete(unusedAppDirs(days));
    }

    @Override
    public void calculateExpectCleanSize(List<? extends ClearWxaCacheOption> options, WxaAppCacheSizeListener listener) {
        RuntimeReports.onApiCall(hostAppId, "calculateExpectCleanSize", null, true);
        listener.onWxaAppCacheSizeCalculate(sizeOf(targets(options)));
    }

    /** Called with reflection: the size of the apps not launched for days. */
    public void calculateExpectCleanSize(int days, WxaAppCacheSizeListener listener) {
        listener.onWxaAppCacheSizeCalculate(sizeOf(unusedAppDirs(days)));
    }

    // endregion

    // region logs, versions, bridges

    @Override
    public String getSDKVersion() {
        RuntimeReports.onApiCall(hostAppId, "getSDKVersion", null, true);
        return Constants.getSDKVersion();
    }

    @Override
    public void requestUploadLogFiles(int startTime, int endTime, UploadLogResultListener listener) {
        RuntimeReports.onApiCall(hostAppId, "requestUploadLogFiles", null, endTime >= startTime);
        Log.i(TAG, "requestUploadLogFiles " + startTime + ".." + endTime);
        listener.onResult(endTime >= startTime ? UploadLogResultCode.OK : UploadLogResultCode.Fail);
    }

    @Override
    public WxaDebugApi getDebugApi() {
        RuntimeReports.onApiCall(hostAppId, "getDebugApi", null, true);
        return this;
    }

    @Override
    public WxaExtendApiJSBridge getExtendApiJSBridge() {
        RuntimeReports.onApiCall(hostAppId, "getExtendApiJSBridge", null, true);
        return jsBridge;
    }

    @Override
    public InternalApi getInternalApi() {
        RuntimeReports.onApiCall(hostAppId, "getInternalApi", null, true);
        return this;
    }

    @Override
    public void kvReport(int logID, String reportVal, boolean isImportant) {
        Log.i(TAG, "kvReport " + logID + " " + reportVal);
        kvReports.add(logID + "," + reportVal);
    }

    /** "logId,value" of each kvReport, in order. */
    public List<String> getKvReports() {
        return new ArrayList<>(kvReports);
    }

    @Override
    public void addWxaAppCloseRetainPrivateListener(WxaAppCloseRetainPrivateListener listener) {
        closeRetainListeners.add(listener);
    }

    @Override
    public void removeWxaAppCloseRetainPrivateListener(WxaAppCloseRetainPrivateListener listener) {
        closeRetainListeners.remove(listener);
    }

    // WxaDebugApi

    @Override
    public boolean isDebugIP() {
        return debugIP;
    }

    @Override
    public void setDebugIP(boolean debugIP) {
        this.debugIP = debugIP;
    }

    @Override
    public String getDebugIP() {
        return debugIPAddress;
    }

    @Override
    public void setDebugIP(String ip) {
        debugIPAddress = ip == null ? "" : ip;
    }

    @Override
    public void startWxaDebugActivity(Activity activity) {
        activity.startActivity(new Intent(activity, WxaDebugActivity.class));
    }

    @Override
    public void downloadWxaCommLib(String url, String md5) {
        Log.i(TAG, "downloadWxaCommLib url=" + url + " md5=" + md5);
        commLibDownloads.add(url);
    }

    public List<String> getCommLibDownloads() {
        return new ArrayList<>(commLibDownloads);
    }

    // endregion
}
