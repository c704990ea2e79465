/*
 * Fetches the remote mediation config at SDK start and on later refreshes, and turns the answer
 * into start success or failure. start() stores the pending start and listener and then calls
 * requestConfigWhenReady(), which waits up to 500 ms for the GAID fetch before requestConfig()
 * sends the request. The response comes back through ConfigResponseCallback into onConfigSuccess
 * or onConfigFailure, and then recordRequestResult. The fetching flag, lastRequestTime and the
 * static updateInterval together decide whether a new request may go out. The pending start fields
 * are consumed exactly once, by whichever of success or failure handles the first request.
 */
package com.qq.e.tan.config;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.tan.api.TANPrivacyConfiguration;
import com.qq.e.tan.adn.BiddingType;
import com.qq.e.tan.adn.SdkUrls;
import com.qq.e.tan.common.AdErrors;
import com.qq.e.tan.common.DeviceUtils;
import com.qq.e.tan.common.GaidFetcher;
import com.qq.e.tan.common.HandlerUtil;
import com.qq.e.tan.common.JsonParams;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.common.PostedCallback;
import com.qq.e.tan.common.RetryTask;
import com.qq.e.tan.common.ThreadPools;
import com.qq.e.tan.common.TimeoutCallback;
import com.qq.e.tan.debugpanel.DebuggerHomeFragment;
import com.qq.e.tan.init.AdnInitCallback;
import com.qq.e.tan.init.GlobalState;
import com.qq.e.tan.init.GlobalsHolder;
import com.qq.e.tan.init.InitializerHolder;
import com.qq.e.tan.init.StartBroadcast;
import com.qq.e.tan.init.StartCompleteTask;
import com.qq.e.tan.init.StartDispatcher;
import com.qq.e.tan.init.StartFailedTask;
import com.qq.e.tan.managers.TANAdSdk;
import com.qq.e.tan.mediation.AdnConfigLoader;
import com.qq.e.tan.mediation.AdnManager;
import com.qq.e.tan.mediation.CompleteCallbackTask;
import com.qq.e.tan.mediation.InitAdnsTask;
import com.qq.e.tan.network.RequestDispatcher;
import com.qq.e.tan.privacy.PrivacyChecker;
import com.qq.e.tan.privacy.PrivacyCheckerHolder;
import com.qq.e.tan.report.ReportEvent;
import com.qq.e.tan.report.ReportParams;
import com.qq.e.tan.report.ReportSender;
import com.qq.e.tan.request.BuilderOptions;
import com.qq.e.tan.request.HttpRequest;
import com.qq.e.tan.request.JsonBuilder;
import com.qq.e.tan.request.RequestBase;
import com.qq.e.tan.request.RequestBody2;
import com.qq.e.tan.util.AdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigManager
{
    /**
     * Hosts of the first config request; env 2 picks the test host.
     */
    public static volatile String configHost = "https://config-host.example";
    public static volatile String testConfigHost = "https://test.config-host.example";
    public static volatile String region;
    /**
     * Minimum gap in milliseconds between requests once lastRequestTime is set. Each successful
     * config response overwrites it with the server's update_interval value.
     */
    public static volatile int updateInterval = 30000;
    public static volatile String version;
    /**
     * Guarded by synchronized(this) in requestConfig, so only one request is in flight at a time.
     */
    public boolean fetching;
    /**
     * SystemClock.elapsedRealtime() value of the last counted request. It stays 0 until
     * recordRequestResult sets it, and 0 disables the rate limit.
     */
    public long lastRequestTime;
    /**
     * Reruns requestConfigWhenReady on retry. When retries run out, it closes the service and
     * fails the pending start with the last stored error.
     */
    public RetryTask retryTask;
    public AdnConfigLoader configLoader;

    /**
     * Set once the first successful response arrives and never cleared here.
     */
    public final AtomicBoolean configReceived = new AtomicBoolean(false);
    public final AtomicBoolean isOpen = new AtomicBoolean(false);
    public AdError error;
    /**
     * Becomes true once a first-init request body carried a GAID. From then on, first requests
     * count toward the rate limit.
     */
    public boolean hasGaid = false;

    /**
     * Start request and listener waiting for the first config result. Success and failure both
     * null them before dispatching, so a start is answered at most once.
     */
    public InitializerHolder pendingStart;
    public AdnInitCallback pendingListener;

    public DebuggerHomeFragment debugFragment;

    /**
     * Saves the error so the retry exhaustion path can resend it, and shows it in the debug panel
     * if one is attached. The pending fields are cleared before the callbacks run, so a second
     * failure after the first one is handled only updates the error and the panel.
     */
    public final void notifyFailure(AdError failure)
    {
        this.error = failure;
        DebuggerHomeFragment fragment = this.debugFragment;
        if (fragment != null) {
            fragment.setInitError(failure);
        }
        final InitializerHolder pending = this.pendingStart;
        this.pendingStart = null;
        this.pendingListener = null;
        if (pending != null) {
            TANAdSdk.reportStartFailure(pending.sdkInitializer.sdk, failure);
            StartDispatcher starter = pending.sdkInitializer.sdk.starter;
            HandlerUtil.post(new StartFailedTask(starter, failure));
            // Also fails any other start calls that queued up on the same SDK instance while this
            // one was waiting.
            TANAdSdk.failPendingStarts(pending.sdkInitializer.sdk, failure);
        }
    }

    /**
     * Sends config event 1180103. The bidding type's ordinal becomes the platform value: ordinals
     * 1 to 4 map to themselves, and every other ordinal maps to 0. A null bidding type leaves the
     * platform null, and the mediation id is added only when present.
     */
    public static void reportConfigEvent(int result, BiddingType biddingType, String mediationId)
    {
        ReportParams params = new ReportParams();
        if (mediationId != null) {
            params.put("mediation_id", mediationId);
        }
        Integer platform = null;
        if (biddingType != null) {
            switch (biddingType.ordinal()) {
                case 1:
                    platform = 1;
                    break;
                case 2:
                    platform = 2;
                    break;
                case 3:
                    platform = 3;
                    break;
                case 4:
                    platform = 4;
                    break;
                default:
                    platform = 0;
                    break;
            }
        }
        ReportSender.report(1180103, platform, result, params);
    }

    /**
     * Makes the first config request wait for the GAID fetch, so the body can include the id when
     * possible. If the fetch is already done, the request goes out at once as a first-init
     * request.
     */
    public final void requestConfigWhenReady()
    {
        AtomicBoolean gaidFetched = GaidFetcher.fetched;
        if (!gaidFetched.get()) {
            Logger2.log(1, "o", "First init request: GAID not fetched yet, waiting asynchronously (max 500ms)...");
            GaidReadyCallback callback = new GaidReadyCallback(this);
            // The flag is read again after the callback is built. If the fetch finished in
            // between, the callback is posted to the main handler instead of being queued where
            // nothing would run it.
            if (gaidFetched.get()) {
                Logger2.log(1, "d", "GAID already fetched, invoking callback immediately on main thread.");
                GaidFetcher.mainHandler.post(new PostedCallback(callback));
                return;
            }
            Logger2.log(1, "d", "GAID not ready, scheduling callback with timeout: 500ms");
            GaidFetcher.pendingCallbacks.add(callback);
            // The callback is queued for the fetch and also scheduled on the shared scheduler
            // after 500 ms, which caps the wait.
            ThreadPools.scheduler.schedule(new TimeoutCallback(callback), 500L, TimeUnit.MILLISECONDS);
            return;
        }
        requestConfig(true);
    }

    /**
     * The pending start must be stored before the first request is sent, because both result
     * handlers read it.
     */
    public final void start(Context context, final InitializerHolder initializer, final AdnInitCallback listener)
    {
        this.pendingStart = initializer;
        this.pendingListener = listener;
        this.configLoader = AdnConfigLoader.create(context);
        this.retryTask = new RetryTask(() -> requestConfigWhenReady(), () -> {
            this.isOpen.set(false);
            Logger2.log(3, "o", "All ConfigFetch retries failed, setting isOpen to false");
            notifyFailure(this.error);
        });
        // The first request goes through the same GAID wait that the retry task reruns.
        requestConfigWhenReady();
    }

    /**
     * Sends one config request, unless a request is already in flight or the rate limit applies.
     * Example: with updateInterval 30000 and a last request 12000 ms ago, the request is logged as
     * blocked and nothing is sent. If the server returned no update_interval, the limit becomes 0
     * and is never hit.
     */
    public final void requestConfig(boolean isFirstInitRequest)
    {
        synchronized (this) {
            if (this.fetching) {
                Logger2.log(1, "o", "Request blocked: Already fetching");
                return;
            }

            if (this.lastRequestTime != 0) {
                long now = SystemClock.elapsedRealtime();
                long elapsed = now - this.lastRequestTime;
                int limit = updateInterval;

                if (elapsed < limit) {
                    String message = String.format(Locale.US, "Request blocked: Within rate limit (elapsed: %dms, limit: %dms)", elapsed, limit);
                    Logger2.log(1, "o", message);
                    return;
                }
            }
            this.fetching = true;
        }

        // Only refreshes run the privacy check, and its result is reported under scene 4 either
        // way. A blocked refresh resets the fetching flag so later calls are not stuck.
        if (!isFirstInitRequest) {
            AdError complianceError = PrivacyCheckerHolder.checker.checkPrivacy();
            PrivacyChecker.reportResult(4, complianceError, null);
            if (complianceError != null) {
                Logger2.log(3, "o", "Request blocked: Compliance check failed - " + complianceError.errorMsg);
                this.fetching = false;
                return;
            }
        }

        // First-init and refresh requests are counted under separate report events, 1180311 and
        // 1180100.
        if (isFirstInitRequest) {
            ReportSender.report(1180311, null, null, null);
        }
        else {
            ReportSender.report(1180100, null, null, null);
        }

        JSONObject deviceInfo = JsonBuilder.deviceInfo;
        BuilderOptions options = new BuilderOptions();
        options.fullInfo = true;
        JsonBuilder jsonBuilder = new JsonBuilder(options);
        JsonParams params = jsonBuilder.params;
        JsonParams extInfo = new JsonParams().put(2, "protocol_version");
        // The body's ext_info carries protocol version 2 and the config version from the last
        // successful response. On the very first request that version is still null.
        params.put("ext_info", extInfo.put("config_version", ConfigManager.version).json);

        // 指定本次请求是否携带 gaid
        if (isFirstInitRequest && !hasGaid) {
            Boolean gaidAvailable = jsonBuilder.gaidAvailable;
            if (gaidAvailable != null && gaidAvailable) {
                hasGaid = true;
            }
        }

        // Refreshes use the URL that onConfigSuccess last set through SdkUrls.refreshUrls. First
        // requests build their own URL from the static hosts instead.
        String url = SdkUrls.configUrl;
        if (isFirstInitRequest) {
            int env = MediationManager.getInstance().serverEnv;
            // Server env 2 selects the test host. Either way, the path is the same, and
            // skip_sign=1 is appended only when signing is disabled.
            if (env == 2) {
                String hostName = testConfigHost;
                if (!MediationManager.getInstance().signEnabled) {
                    url = hostName.concat("/tan_sdk").concat("/sdk_config/mediation/v2?skip_sign=1");
                }
                else {
                    url = hostName.concat("/tan_sdk").concat("/sdk_config/mediation/v2");
                }
            }
            else {
                String hostName = configHost;
                if (!MediationManager.getInstance().signEnabled) {
                    url = hostName.concat("/tan_sdk").concat("/sdk_config/mediation/v2?skip_sign=1");
                }
                else {
                    url = hostName.concat("/tan_sdk").concat("/sdk_config/mediation/v2");
                }
            }
        }

        RequestBase config;
        // The signing flag picks the request type: a plain HttpRequest of type 2 when signing is
        // off, and RequestBody2 when it is on. Both carry the same JSON body as bytes.
        if (!MediationManager.getInstance().signEnabled) {
            config = new HttpRequest(url, 2, jsonBuilder.build().toString().getBytes());
        }
        else {
            config = new RequestBody2(url, jsonBuilder.build().toString().getBytes());
        }
        Logger2.log(1, "gdt_tag_net", config.toString());
        // The callback keeps the first-init flag, so the response is routed to the matching
        // success or failure branch.
        RequestDispatcher.instance.send(config, 1, new ConfigResponseCallback(this, isFirstInitRequest));
    }

    /**
     * Handles a successful config response. It opens the service, applies the returned data, and
     * on the first request finishes the pending start. The return value is the data's refresh
     * mode, or 0 when there is no data object.
     */
    public final int onConfigSuccess(JSONObject jsonObject, boolean isFirstInitRequest)
    {
        Logger2.log(3, "o", "ConfigFetch success.");
        this.isOpen.compareAndSet(false, true);

        int updateMode = 0;

        // Only the first success clears the stored error and the debug panel error. It also logs a
        // one-off summary of device, app and privacy state.
        if (isFirstInitRequest) {
            this.configReceived.compareAndSet(false, true);

            this.error = null;
            if (this.debugFragment != null) {
                this.debugFragment.clearInitError();
            }

            JSONObject deviceInfo = JsonBuilder.deviceInfo;
            JSONObject privacyInfo = JsonBuilder.getPrivacyInfo();
            JSONObject ids = JsonBuilder.getIds();

            String osVersion = deviceInfo.optString("os_version", "Unknown");
            int apiLevel = deviceInfo.optInt("android_api_level", 0);
            String gaid = ids.optString("gaid", "");
            String appSetID = ids.optString("app_set_id", "");
            String deviceModel = deviceInfo.optString("model", "Unknown");
            String language = deviceInfo.optString("language", "Unknown");
            String countryCode = deviceInfo.optString("region_code", "Unknown");
            // Missing language or region fields fall back to "Unknown", and those values go into
            // the Locale as they are.
            Locale locale = new Locale(language, countryCode);
            boolean isEmulator = DeviceUtils.isEmulator();
            int deviceTypeCode = deviceInfo.optInt("device_type", 1);
            // Device type 2 is shown as a tablet. A missing field defaults to 1, which shows as
            // not a tablet.
            boolean isTablet = (deviceTypeCode == 2);
            GlobalState state = GlobalsHolder.state;
            String appId = state.cache.appId;
            int targetSdk = state.cache.targetSdkVersion;
            String iabtcfTcString = privacyInfo.optString("iabtcf_tcstr", "Unknown");
            String gppStr = privacyInfo.optString("gpp_str", "Unknown");
            int iabtcfGdprApplies = privacyInfo.optInt("iabtcf_gdpr_applies", 0);

            TANPrivacyConfiguration.TriStatePrivacyStatus doNotSellState = TANPrivacyConfiguration.getDoNotSellState();
            TANPrivacyConfiguration.TriStatePrivacyStatus userConsentState = TANPrivacyConfiguration.getUserConsentState();
            TANPrivacyConfiguration.TriStatePrivacyStatus ageRestrictedUserState = TANPrivacyConfiguration.getAgeRestrictedUserState();

            StringBuilder sb = new StringBuilder();

            sb.append("========================================\n");
            sb.append("=====TAN SDK=====\n");
            // SDK Versions
            sb.append("===SDK Versions===\n");

            sb.append("Version: 1.7.0\n");

            // Device Info
            sb.append(("===Device Info===")).append("\n");
            sb.append("OS: ").append(osVersion).append(" (R - API ").append(apiLevel).append(")\n");
            sb.append("GAID: ").append(gaid).append("\n");
            sb.append("App Set ID: ").append(appSetID).append("\n");
            sb.append("Model: ").append(deviceModel).append("\n");
            sb.append("Locale: ").append(locale.toString()).append("\n");
            sb.append("Emulator: ").append(isEmulator).append("\n");
            sb.append("Tablet: ").append(isTablet).append("\n");
            // App Info
            sb.append("===App Info===").append("\n");
            sb.append("Application ID: ").append(appId).append("\n");
            sb.append("Target SDK: ").append(targetSdk).append("\n");

            // Privacy States
            sb.append("===Privacy States===").append("\n");
            sb.append("\"isDoNotSell\" - ").append(doNotSellState).append("\n");
            sb.append("\"hasUserConsent\" - ").append(userConsentState).append("\n");
            sb.append("\"isAgeRestrictedUser\" - ").append(ageRestrictedUserState).append("\n");

            sb.append("===CMP(CONSENT MANAGEMENT PLATFORM)===").append("\n");
            sb.append("\"IABTCF TCString\" - ").append(iabtcfTcString).append("\n");
            sb.append("\"Gpp Str\" - ").append(gppStr).append("\n");
            sb.append("\"IABTCF Gdpr Applies\" - ").append(iabtcfGdprApplies).append("\n");
            sb.append("========================================\n");
            Logger2.log(3, "o", sb.toString());
        }

        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            String domain = data.optString("domain");
            SdkUrls.refreshUrls(domain);
            // The crash report URL is the returned domain plus a fixed path. If
            // crash_report_domain is missing, optString gives an empty string and only the path
            // remains.
            SdkUrls.sdkUrl = data.optString("crash_report_domain") + "/v1/profile/crash-tan/upload";
            ConfigManager.region = data.optString("region");
            ConfigManager.version = data.optString("version");
            // optInt returns 0 when update_interval is absent, which turns off the rate limit in
            // requestConfig.
            ConfigManager.updateInterval = data.optInt("update_interval");
            updateMode = data.optInt("refresh", 0);

            AdnConfigLoader loader = this.configLoader;
            if (loader != null) {
                // Refresh mode 1 hands the whole data object to the loader's applyConfig with
                // TRUE. The pending listener is passed only for the first request, so refreshes do
                // not call it again.
                if (updateMode == 1) {
                    // 热更模式
                    if (isFirstInitRequest)
                        loader.applyConfig(data, Boolean.TRUE, this.pendingListener);
                    else
                        loader.applyConfig(data, Boolean.TRUE, null);
                }
                else if (isFirstInitRequest) {
                    AdnInitCallback listener = this.pendingListener;
                    List adnConfigs = loader.configData != null ? loader.configData.adnConfigs : null;
                    if (adnConfigs != null && !adnConfigs.isEmpty()) {
                        AdnManager manager = AdnManager.getInstance();
                        Context context = loader.context;
                        if (context != null && !adnConfigs.isEmpty()) {
                            ThreadPools.executor.execute(new InitAdnsTask(manager, adnConfigs, listener, context));
                        } else {
                            Logger2.log(2, "m", "invalid parameters");
                            List emptyConfigs = Collections.EMPTY_LIST;
                            if (listener != null) {
                                HandlerUtil.post(new CompleteCallbackTask(listener, emptyConfigs));
                            }
                        }
                    } else if (listener != null) {
                        AdnManager manager = AdnManager.getInstance();
                        Context context = loader.context;
                        List emptyConfigs = Collections.EMPTY_LIST;
                        if (context != null && emptyConfigs != null && !emptyConfigs.isEmpty()) {
                            ThreadPools.executor.execute(new InitAdnsTask(manager, emptyConfigs, listener, context));
                        } else {
                            Logger2.log(2, "m", "invalid parameters");
                            HandlerUtil.post(new CompleteCallbackTask(listener, emptyConfigs));
                        }
                    }
                }
            }
        }

        if (isFirstInitRequest) {
            // The pending fields are cleared before the start is reported, mirroring
            // notifyFailure, so success and failure cannot both answer the same start.
            final InitializerHolder pending = this.pendingStart;
            this.pendingStart = null;
            this.pendingListener = null;
            if (pending != null) {
                TANAdSdk sdk = pending.sdkInitializer.sdk;
                long endTime = System.currentTimeMillis();
                long duration = endTime - sdk.startTimeMillis;
                Logger2.log(3, "TANAdSdk", "SDK start success, start: " + sdk.startTimeMillis
                        + ", end: " + endTime
                        + ", duration: " + duration + "ms");
                JSONObject extMap = new JSONObject();
                // The reported start duration is capped at 3600000 ms. Example: a start taking
                // 1250 ms is reported as 1250, and one taking 2 hours is reported as 3600000.
                long dur = Math.min(duration, 3600000L);
                if (!TextUtils.isEmpty("du")) {
                    try {
                        extMap.putOpt("du", dur);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ReportEvent re = new ReportEvent(1180508);
                re.put("ext", extMap.length() > 0 ? extMap : null);
                ReportSender.report(re, false);
                StartDispatcher starter = pending.sdkInitializer.sdk.starter;
                HandlerUtil.post(new StartCompleteTask(starter));
                TANAdSdk c3 = pending.sdkInitializer.sdk;
                ArrayList listeners;
                // The state change to 2 and the listener snapshot happen under the SDK's lock. The
                // list is then cleared, so each queued listener is notified once, outside the
                // lock.
                synchronized (c3.stateLock) {
                    c3.startState = 2;
                    listeners = new ArrayList<>(c3.pendingStartListeners);
                    c3.pendingStartListeners.clear();
                }
                if (!listeners.isEmpty()) {
                    HandlerUtil.post(new StartBroadcast(listeners));
                }
            }
        }

        return updateMode;
    }

    /**
     * Turns a server error code into an AdError. Only a first-init failure fails the pending
     * start; refresh failures are just logged.
     */
    public final void onConfigFailure(int code, String message, boolean isFirstInitRequest)
    {
        // Code 110 means the service is disabled in this area. It closes isOpen, uses error 2000
        // with a default message when the server sent none, and points all SDK URLs at the
        // disabled base URL.
        if (code == 110) {
            Logger2.log(3, "o", "ConfigFetch: service is disabled in this area.");
            this.isOpen.compareAndSet(true, false);
            final AdError err = new AdError(2000,
                    TextUtils.isEmpty(message) ? "The aggregation service in this region is disabled" : message);
            if (isFirstInitRequest) {
                notifyFailure(err);
            }
            SdkUrls.refreshUrls(SdkUrls.disabledBaseUrl);
            return;
        }
        int sdkErrorCode = -1;
        AdError err = AdErrors.unknown;
        // Codes 1001 to 1003 map to 4005, 2001 maps to 4006, and 2002 maps to 4007. Any other code
        // keeps -1.
        switch (code) {
            case 1001:
            case 1002:
            case 1003:
                sdkErrorCode = 4005;
                break;
            case 2001:
                sdkErrorCode = 4006;
                break;
            case 2002:
                sdkErrorCode = 4007;
                break;
            default:
                break;
        }
        Logger2.log(3, "o", "ConfigFetch failed: " + message + " (serverCode=" + code + ", sdkErrorCode=" + sdkErrorCode + ")");
        err = new AdError(sdkErrorCode, message);
        if (isFirstInitRequest) {
            notifyFailure(err);
        }
    }

    /**
     * Reports the request outcome and decides whether the rate limit starts counting. A first
     * request sent without a GAID leaves lastRequestTime unchanged, so the next request is not
     * throttled.
     */
    public final void recordRequestResult(boolean isFirstInitRequest, int code, int failedCode)
    {
        ReportParams params = new ReportParams();
        params.put("code", code);
        if (isFirstInitRequest) {
            ReportSender.report(1180309, null, null, params);

            if (hasGaid) {
                lastRequestTime = SystemClock.elapsedRealtime();
                Logger2.log(2, "o", "First init request succeeded with GAID, rate limit enabled");
            } else {
                Logger2.log(2, "o", "First init request succeeded without GAID, allowing one more request");
            }
        } else {
            // Every refresh restarts the rate limit window, and its report carries failedCode as
            // the platform value.
            lastRequestTime = SystemClock.elapsedRealtime();
            ReportSender.report(1180101, Integer.valueOf(failedCode), null, params);
        }
    }
}
