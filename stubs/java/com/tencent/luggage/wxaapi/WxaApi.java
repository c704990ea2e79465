package com.tencent.luggage.wxaapi;

import android.content.Context;

import com.tencent.luggage.wxaapi.internal.WxaApiImpl;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game runtime SDK's entry interface (com.tencent.luggage.wxaapi.WxaApi). The plain engine behind it
 * is {@link WxaApiImpl}: init succeeds, auth accepts a non-empty auth_code, launchWxaApp opens the stand-in game page
 * for the appId and records the launch.
 */
public interface WxaApi {

    final class Factory {
        private Factory() {
        }

        /** Always gives an api; appType is the SDK's app type (2 = mini game). */
        public static WxaApi createApi(Context context, String hostAppId, int appType) {
            return WxaApiImpl.create(context, hostAppId, appType);
        }
    }

    final class Constants {
        private Constants() {
        }

        public static int getSDKVersionInt() {
            return 0x10000;
        }

        public static String getSDKVersion() {
            return "1.0.0-standin";
        }
    }

    enum MiniGameRenderMode { SurfaceView, TextureView }

    void init(InitCallback callback);

    void setWxaProcessMaxCount(int count);

    void addWxaAppBackInterceptor(WxaAppBackInterceptor interceptor);

    void addWxaAppCloseEventListener(WxaAppCloseEventListener listener);

    void addWxaLoginStatusInvalidListener(WxaLoginStatusInvalidListener listener);

    void setWxaNativeCrashListener(WxaNativeCrashListener listener);

    void setViewProvider(ViewProvider provider, CapsuleShowTiming timing);

    void setFloatingWidgetConfig(FloatingWidgetConfig config);

    void setFloatingWidgetEventListener(FloatingWidgetEventListener listener);

    void dismissFloatingWidget();

    void setShortcutConfig(ShortcutConfigData config);

    void addGameActionSheetDelegate(String key, WxaGameActionSheetDelegate delegate);

    void preloadWxaProcessEnv(int appType, PreloadWxaProcessEnvResultListener listener);

    void preDownloadBaseInfo(List<String> appIds, PreDownloadBaseInfoResultListener listener);

    void preDownloadCode(String appId, PreDownloadCodeResultListener listener);

    /** Returns the launch task id. */
    long launchWxaApp(Context context, String appId, int versionType, String enterPath, Map<String, ?> extraData,
                      LaunchWxaAppResultListener listener);

    void checkAuthState(TdiAuthCheckStateListener listener);

    void sendCustomAuth(String iLinkAppId, String authData, int scene, String businessBuffer, TdiAuthListener listener);

    void clearAuth();

    String getTdiUserId();

    void closeWxaApp(String appId, boolean allowBackgroundRunning);

    void reload(String appId);

    WxaProfileModel queryWxaProfileForAppId(String appId);

    List<WxaAppLaunchedRecord> getWxaAppLaunchedRecords(boolean orderByTime, boolean reverse);

    void clearWxaAppCache(List<? extends ClearWxaCacheOption> options);

    void clearUnusedWxaAppCache(int days);

    void calculateExpectCleanSize(List<? extends ClearWxaCacheOption> options, WxaAppCacheSizeListener listener);

    String getSDKVersion();

    void requestUploadLogFiles(int startTime, int endTime, UploadLogResultListener listener);

    WxaDebugApi getDebugApi();

    WxaExtendApiJSBridge getExtendApiJSBridge();

    InternalApi getInternalApi();
}
