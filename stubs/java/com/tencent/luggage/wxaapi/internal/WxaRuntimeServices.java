package com.tencent.luggage.wxaapi.internal;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tencent.luggage.opensdk.JsApiBase;
import com.tencent.luggage.opensdk.LuggageEvent;
import com.tencent.luggage.opensdk.jsapi.AppBrandJsApiRequest;
import com.tencent.luggage.wxa.ilinklogin.CustomAuthLogin;
import com.tencent.luggage.wxa.ilinklogin.IeggAuthLogin;
import com.tencent.luggage.wxa.ilinklogin.LoginInitializer;
import com.tencent.luggage.wxa.jsapi.BaseAsyncJsApi;
import com.tencent.luggage.wxa.lifecycle.EventHost;
import com.tencent.luggage.wxa.standalone_open_runtime.report.TransferApiReport;
import com.tencent.luggage.wxaapi.TdiAuthListener;
import com.tencent.mm.plugin.appbrand.AppBrandPage;
import com.tencent.mm.plugin.appbrand.AppBrandRuntime;
import com.tencent.mm.plugin.appbrand.JsApiRestart;
import com.tencent.luggage.wxa.voip.MakeVoIPCallApi;
import com.tencent.luggage.util.OffLineConfig;
import com.tencent.luggage.wxa.appconfig.AppConfigBase;
import com.tencent.luggage.wxa.launch.InitConfig;
import com.tencent.luggage.wxa.launch.WxaLaunchPrepare;
import com.tencent.luggage.wxa.report.PendingReportQueue;
import com.tencent.luggage.wxa.runtime.AppRuntime;
import com.tencent.luggage.wxa.jsruntime.JsEvaluator;
import com.tencent.luggage.wxaapi.WxaApi;
import com.tencent.magicbrush.ui.MagicTextureView;
import com.tencent.mm.appbrand.v8.V8ScriptEngine;
import com.tencent.mm.plugin.appbrand.EngineBridge;
import com.tencent.mm.plugin.appbrand.PreRenderRuntimes;
import com.tencent.luggage.wxa.prerender.PreRenderedRuntimeRegistry;
import com.tencent.mm.plugin.appbrand.RuntimeRestarter;
import android.app.Activity;
import android.view.SurfaceView;
import com.tencent.luggage.wxa.window.WindowAndroid;
import com.tencent.mm.plugin.appbrand.ActivityOrientationHandler;
import com.tencent.mm.plugin.appbrand.ViewOrientationProvider;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Stand-in for the game runtime's internal wiring of its own services: what the runtime calls of the runtime-side
 * classes the host ships (login, reports, page JS APIs, cache cleaning).
 * <ul>
 * <li>{@link #init} at runtime start: the login delegate (LoginInitializer) and the transfer-API report listener;</li>
 * <li>{@link #sendCustomAuth} / {@link #sendIeggAuth}: an ilink login through CustomAuthLogin / IeggAuthLogin, after
 * which the shared game storage is claimed for the account (MMKVRepairUtils);</li>
 * <li>{@link #invokeJsApi}: the runtime's page JS APIs by name ("restart" is JsApiRestart, "makeVoIPCall"
 * MakeVoIPCallApi); each call is published on EventHost as a LuggageEvent;</li>
 * <li>{@link #pageOf}: the runtime page of a launched game, whose restart reloads the game page;</li>
 * <li>{@link #onOfflineDataExtracted}, {@link #onGameLaunched}: the offline data of an offline game and the reports held for the game;</li>
 * <li>{@link #prepareLaunch}: the launch preparation (WxaLaunchPrepare) of a runtime;</li>
 * <li>{@link #createRenderView}: the game's render view for the render mode (MiniGameRenderModeStore), a
 * MagicTextureView in TextureView mode;</li>
 * <li>{@link #fullscreenHandler}: a game page's fullscreen and orientation (ActivityOrientationHandler over
 * ViewOrientationProvider);</li>
 * <li>{@link #preRender}, {@link #takePreRendered}: a preloaded game's pre-rendered runtime (PreRenderRuntimes), which
 * its launch takes (PreRenderRemoveHandler drops it from the main process's registry);</li>
 * <li>{@link #updateApp}: the restart with a new config (the host's reload of an open game);</li>
 * <li>{@link #jsEvaluator}: the script engine bridge;</li>
 * <li>{@link #onGameClosed}: the cache auto-clean.</li>
 * </ul>
 */
public final class WxaRuntimeServices {
    private static final String TAG = "WxaRuntimeServices";
    public static final int JSAPI_OK = 0;
    public static final int JSAPI_NOT_FOUND = -1;
    public static final int JSAPI_NOT_SUPPORTED = -2;

    private static final Map<String, Supplier<Object>> JS_APIS = new LinkedHashMap<>();
    private static final Map<String, AppBrandPage> PAGES = new ConcurrentHashMap<>();

    static {
        JS_APIS.put(JsApiRestart.NAME, JsApiRestart::new);
        JS_APIS.put(MakeVoIPCallApi.NAME, MakeVoIPCallApi::new);
    }

    private WxaRuntimeServices() {
    }

    public static void init(Application application) {
        LoginInitializer.INSTANCE.init(application);
        TransferApiReport.Companion.register();
        OffLineConfig.loadOffLineAppids();
        Log.i(TAG, "runtime services ready");
    }

    public static void sendCustomAuth(String iLinkAppId, int sessionType, int sessionModuleType, String authCode,
                                      int scene, String businessBuffer, TdiAuthListener listener) {
        CustomAuthLogin.start(iLinkAppId, sessionType, sessionModuleType, authCode, scene, businessBuffer,
                afterLogin(listener));
    }

    /** After a successful login the shared game storage is claimed for the account (MMKVRepairUtils). */
    private static TdiAuthListener afterLogin(TdiAuthListener listener) {
        return (code, msg) -> {
            if (code == com.tencent.luggage.wxaapi.TdiAuthErrCode.WechatTdi_Auth_Err_OK) {
                try {
                    MMKVRepairUtils.INSTANCE.repairSharedMMKV();
                } catch (RuntimeException e) {
                    Log.w(TAG, "repairSharedMMKV", e);
                }
            }
            if (listener != null) {
                listener.onAuthFinish(code, msg);
            }
        };
    }

    public static void sendIeggAuth(String iLinkAppId, int sessionType, int sessionModuleType, String authCode,
                                    String businessBuffer, TdiAuthListener listener) {
        IeggAuthLogin.start(iLinkAppId, sessionType, sessionModuleType, authCode, businessBuffer, afterLogin(listener));
    }

    /** The runtime page of a game, made on first use; its runtime's restart reloads the game page. */
    public static AppBrandPage pageOf(String appId, Context context) {
        return PAGES.computeIfAbsent(appId, id -> {
            AppBrandRuntime runtime = new AppBrandRuntime(id);
            runtime.addRestartListener((newConfig, reason) -> {
                Log.i(TAG, "restart " + id + " (" + reason + ")");
                WxaGamePageActivity.reloadPage(id);
            });
            AppBrandPage page = new AppBrandPage();
            page.attach(context, runtime);
            return page;
        });
    }

    public static void forgetPage(String appId) {
        PAGES.remove(appId);
    }

    /** Calls the page JS API name with JSON arguments, as a game's JS would; 0 when handled. */
    @SuppressWarnings("unchecked")
    public static int invokeJsApi(AppBrandPage page, String name, String jsonArguments) {
        Supplier<Object> factory = JS_APIS.get(name);
        int code;
        if (factory == null) {
            code = JSAPI_NOT_FOUND;
        } else {
            Object api = factory.get();
            if (api instanceof BaseAsyncJsApi) {
                JSONObject args;
                try {
                    args = jsonArguments == null || jsonArguments.isEmpty() ? new JSONObject() : new JSONObject(jsonArguments);
                } catch (JSONException e) {
                    throw new IllegalArgumentException("not a JSON object: " + jsonArguments, e);
                }
                ((BaseAsyncJsApi<AppBrandPage>) api).invoke(page, args, 0);
                code = JSAPI_OK;
            } else {
                // a JsApiBase with no body of its own
                code = api instanceof JsApiBase ? JSAPI_NOT_SUPPORTED : JSAPI_NOT_FOUND;
            }
        }
        Log.i(TAG, "invoke " + name + " -> " + code);
        EventHost.publish(new LuggageEvent(new LuggageEvent.CallInfo(new AppBrandJsApiRequest(page), name),
                new LuggageEvent.CallResult(code)));
        return code;
    }

    /** The host extracted offline data (WxaOfflineApi): the offline app ids are read, and their next launch is offline. */
    public static void onOfflineDataExtracted() {
        OffLineConfig.loadOffLineAppids();
        OffLineConfig.setFirstLaunch(true);
    }

    /** A game starts: an offline game gets its bundled CDN files, and the reports held for it are sent. */
    public static void onGameLaunched(String appId) {
        if (OffLineConfig.isOffLineMode(appId)) {
            OffLineConfig.processCdnSource(appId);
        }
        PendingReportQueue.flush(appId);
    }

    public static void prepareLaunch(com.tencent.mm.plugin.appbrand.f runtime, WxaLaunchPrepare.PrepareCallback callback) {
        WxaLaunchPrepare.prepare(runtime, callback);
    }

    /** The view a game draws into: a MagicTextureView in TextureView mode, else a SurfaceView. */
    public static View createRenderView(Context context) {
        if (MiniGameRenderModeStore.INSTANCE.getRenderMode() == WxaApi.MiniGameRenderMode.TextureView) {
            return new MagicTextureView(context);
        }
        return new SurfaceView(context);
    }

    /** The fullscreen handler of a game page: the page view gives the window orientation, the activity is turned. */
    public static ActivityOrientationHandler fullscreenHandler(Activity activity, View pageView) {
        return new ActivityOrientationHandler(new WindowAndroid(new ViewOrientationProvider(pageView)), null, activity);
    }

    public static JsEvaluator jsEvaluator(V8ScriptEngine engine) {
        return EngineBridge.create(engine);
    }

    public static AppRuntime takePreRendered(InitConfig config) {
        return PreRenderRuntimes.Store.takePreRendered(config);
    }

    /** A preload pre-renders the game: its runtime waits in the store and the main process's registry knows it. */
    public static void preRender(String appId) {
        InitConfig config = new InitConfig(appId);
        PreRenderRuntimes.Store.putPreRendered(config, new AppRuntime(appId));
        PreRenderedRuntimeRegistry.INSTANCE.getStore().add(appId, config.getProcessIndex());
    }

    /** Restarts a runtime with a new launch config once its JS side is ready. */
    public static void updateApp(AppBrandRuntime runtime, AppConfigBase newConfig) {
        RuntimeRestarter.restartWithConfig(runtime, newConfig);
    }

    public static void onGameClosed(String appId) {
        forgetPage(appId);
        AppCacheCleaner.INSTANCE.autoCleanIfEnabled();
    }
}
