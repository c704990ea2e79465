/*
 * Runs one mediated ad load for a placement and reports on it. loadAd picks a layer config (a
 * test-mode override or the one stored for the mediation id) and claims the loading flag. It then
 * clears the previous round, builds a bidding or waterfall controller, runs config, privacy, scene
 * and banner-size checks, and executes the controller only if all of them pass. Adapters feed
 * per-network outcomes back through onAdnLoadSuccess and onAdnLoadFailed. The round ends in
 * onLoadFinished, which reports every network, stores the winner's report JSON in
 * AdReporter.extraInfos keyed by the adapter's hash code, notifies the subclass, sends bidding win
 * or loss notices and releases the flag. Impression, click, show and show-failure reports later
 * read that stored JSON by hash code.
 */
package com.qq.e.tan.mediation;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.api.TANPrivacyConfiguration;
import com.qq.e.tan.api.TanAd;
import com.qq.e.tan.api.TanAdFormat;
import com.qq.e.tan.common.AdErrors;
import com.qq.e.tan.common.HandlerUtil;
import com.qq.e.tan.common.IdUtil;
import com.qq.e.tan.common.JsonParams;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.config.ConstantsHolder;
import com.qq.e.tan.config.MediationManager;
import com.qq.e.tan.debug.ErrorDescriber;
import com.qq.e.tan.interfaces.AbstractBaseAd;
import com.qq.e.tan.interfaces.IBaseAdnAd;
import com.qq.e.tan.loader.AdLoadController;
import com.qq.e.tan.loader.BiddingLoadController;
import com.qq.e.tan.loader.WaterfallLoadController;
import com.qq.e.tan.mediation2.LoadResult;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.preview.AdPreviewFragment;
import com.qq.e.tan.privacy.PrivacyChecker;
import com.qq.e.tan.privacy.PrivacyCheckerHolder;
import com.qq.e.tan.report.ReportEvent;
import com.qq.e.tan.report.ReportParams;
import com.qq.e.tan.report.ReportSender;
import com.qq.e.tan.sessionlog.SessionLogger;
import com.qq.e.tan.util.AdError;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the format-specific parts: the expected ad scene, an optional view width,
 * adapter loading, result and show-failure delivery, and the event id for exception reports.
 * Everything about the load round itself is final here.
 */
public abstract class BaseMediationLoader {
    /**
     * 记录ADN加载失败
     * @param event 事件
     * @param adapter 广告适配器
     */
    public final void onAdnLoadFailed(AdEvent event, AbstractBaseAd adapter) {
        // Failure events carry the error code at index 1, the message at index 2 and an optional
        // detail list at index 3. A missing code is recorded as state 0, and ecpm -1 with a null
        // request id marks that no price exists. Example: a code of 204 with message "no ad" and
        // no list gives loadState 2, state 204 and no details.
        Integer errorCode = event.getParam(1, Integer.class);
        String errorMsg = event.getParam(2, String.class);
        LoadResult record = new LoadResult();
        record.adapter = adapter;
        record.loadState = 2;
        record.ecpm = -1L;
        record.reqId = null;
        record.state = errorCode != null ? errorCode : 0;
        record.errorMessage = errorMsg;
        List details = event.getParam(3, List.class);
        if (details != null) {
            record.details = details;
        }
        // Needs mediator to be set, so this only works once loadAd has built a controller for the
        // current round.
        mediator.recordLoadResult(record);
    }

    /**
     * 记录ADN加载成功
     * @param event 事件
     * @param adapter 广告适配器
     */
    public final void onAdnLoadSuccess(AdEvent event, AbstractBaseAd adapter) {
        // Success events carry an optional extras map at index 0 and an optional detail list at
        // index 1. The price comes from the adapter's C2S revenue, not from the event.
        LoadResult record = new LoadResult();
        record.adapter = adapter;
        record.loadState = 1;
        record.ecpm = adapter.getC2SRevenueInMacro();
        record.reqId = adapter.getReqId();
        Map extras = event.getParam(0, Map.class);
        if (extras != null) {
            // These extras go into fields whose names differ from their keys. onLoadFinished
            // writes each field back out under the same key it was read from (bidToken as
            // mm_adn_name, lossNotifyUrl as mm_adn_load_duration and so on), so both methods must
            // keep the same pairing. The casts expect String values.
            record.bidToken = (String) extras.get("mm_adn_name");
            record.bidExt = (String) extras.get("mm_adn_placement_id");
            record.bidPayload = (String) extras.get("mm_adn_precision_revenue");
            record.winNotifyUrl = (String) extras.get("mm_adn_unit_id");
            record.lossNotifyUrl = (String) extras.get("mm_adn_load_duration");
        }
        List details = event.getParam(1, List.class);
        if (details != null) {
            record.details = details;
        }
        mediator.recordLoadResult(record);
    }

    /**
     * 广告加载入口
     */
    public final void loadAd() {
        // The start event with the mediation id is sent before any config lookup, so it goes out
        // even when the load is later rejected.
        ReportParams params = new ReportParams();
        params.put("mediation_id", mediationId);

        ReportSender.send(1180104, null, null, params);

        // Check test mode temp config
        MediationManager manager = MediationManager.getInstance();

        // In test mode a temporary MediationConfig held by MediationManager replaces the stored
        // one. Without it, or outside test mode, the config is looked up again by mediation id on
        // every call instead of reusing the one read in the constructor.
        if (MediationManager.testModeEnabled) {
            MediationConfig testConfig = manager.mediationConfig;
            if (testConfig != null) {
                if (manager.networkConfig != null) {
                    Logger2.log(2, "o", "Test mode detected, using temporary config: " + manager.networkConfig.name);
                } else {
                    Logger2.log(2, "o", "Test mode detected, using semi auto, temporary mediation id: " + testConfig.mediationId);
                }
                layerConfig = testConfig;
            } else {
                layerConfig = configManager.getLayerConfig(mediationId);
            }
        } else {
            layerConfig = configManager.getLayerConfig(mediationId);
        }
        Logger2.log(2, "o", "loadAdInternal layer config：" + layerConfig);

        // This check runs before the main loading guard and claims the loading flag itself, so a
        // missing layer config reports error 2001 through onLoadFinished only when no load is in flight.
        if (layerConfig == MediationConfig.EMPTY) {
            if (!loading.compareAndSet(false, true)) {
                Logger2.log("o", "loadAdInternal mediator last loading not finish", null, 2);
                return;
            }
            Logger2.log("o", "loadAdInternal none layer config", null, 2);
            ReportSender.send(1180105, STATUS_NONE, null, params);

            AdError adError = AdErrors.create(2001, null);
            onLoadFinished(null, null, null, false, adError);
            return;
        }

        // A second call while a round is running is dropped. The flag is cleared only at the end
        // of onLoadFinished, so a round that never reaches it leaves this loader unable to load
        // again.
        if (!loading.compareAndSet(false, true)) {
            Logger2.log("o", "loadAdInternal mediator last loading not finish", null, 2);
            return;
        }

        // Start of the round. onLoadFinished measures load_duration from this value and
        // reportImpression measures expose_duration from it.
        loadStartTime = System.currentTimeMillis();

        // Start session logging for test mode (only in test mode)
        SessionLogger sessionLogger = SessionLogger.getInstance();
        // Both session values are removed before being set, which clears whatever an earlier round
        // left in them. The privacy states are then logged once per round.
        if (MediationManager.testModeEnabled) {
            sessionLogger.sessionStart.remove();
            sessionLogger.sessionPosId.remove();
            long currentTimeMillis = System.currentTimeMillis();
            sessionLogger.sessionStart.set(currentTimeMillis);
            sessionLogger.sessionPosId.set(mediationId);

            // Log privacy settings
            sessionLogger.log("PRIVACY_SETTINGS",
                "AgeRestrictedUser:" + TANPrivacyConfiguration.getAgeRestrictedUserState().name() +
                ", DoNotSell:" + TANPrivacyConfiguration.getDoNotSellState().name() +
                ", UserConsent:" + TANPrivacyConfiguration.getUserConsentState().name(),
                "INFO");
        }

        // Per-round state is cleared only after the guard, so a rejected duplicate call leaves the
        // running round's winner, timestamps and timeout flag alone. extraInfoHash -1 means no
        // winner is recorded, which turns off the mismatch checks in reportImpression and
        // reportClick.
        onReset(); // 清理
        winnerConfig = null;
        winnerName = null;
        videoCompleted = false;
        showTime = 0;
        extraInfoHash = -1; // Reset extraInfoHash
        requestTimedOut = false;
        // 释放上一次加载的资源
        if (mediator != null) {
            mediator.loadedConfigs.clear();
            mediator.waterfallLoader.adConfigMap.clear();
            mediator.waterfallLoader.loadedConfigs.clear();
            Object[] slots = mediator.waterfallLoader.networkPool.slots;
            for (int index = 0; index < slots.length; index++) {
                slots[index] = null;
            }
            mediator.clientBiddingLoader.configs.clear();
            mediator.mainHandler.removeCallbacksAndMessages(mediator.handlerToken);
            mediator = null;
        }
        // Each round gets a fresh trace id on the layer config. onLoadFinished copies it onto the
        // winner's extra, and every report uses it to tie the events of one round together.
        layerConfig.debugInfo = IdUtil.hash(UUID.randomUUID().toString() + System.currentTimeMillis());
        params.put("trace_id", layerConfig.debugInfo);
        ReportSender.send(1180106, null, null, params);
        // isParallel 1 selects the bidding controller; any other value, including 0, selects the
        // waterfall one.
        if (layerConfig.isParallel == 1) {
            mediator = new BiddingLoadController(layerConfig, this);
        } else {
            mediator = new WaterfallLoadController(layerConfig, this);
        }
        Logger2.log(1, "o", "loadAdInternal mediation id: " + layerConfig.mediationId);

        // 检查配置、检查合规
        AdError error = null;
        // The checks run in a fixed order and the first failure wins: config not yet received (its
        // stored error, else 4002), then privacy failure, mediation switched off (2000), scene
        // mismatch (2002) and banner width mismatch (2003).
        com.qq.e.tan.config.ConfigManager configState = ConstantsHolder.configManager;
        if (!configState.configReceived.get()) {
            if (configState.error != null) {
                error = AdErrors.create(configState.error.errorCode, configState.error.errorMsg);
            } else {
                error = AdErrors.create(4002, null);
            }
        } else {
            // The privacy result is reported with the round's trace id whether it passes or fails.
            error = PrivacyCheckerHolder.checker.checkPrivacy();
            PrivacyChecker.reportResult(1, error, layerConfig.debugInfo);
            if (error == null) {
                if (!configState.isOpen.get()) {
                    error = AdErrors.create(2000, null);
                } else if (layerConfig != null &&
                        layerConfig != MediationConfig.EMPTY) {
                    // The scene check is skipped when the config has no scene. Otherwise a
                    // non-empty config scene must match the subclass scene, ignoring case.
                    // getAdScene must not return null for non-banner formats, because isEmpty is
                    // called on its result.
                    String configAdScene = layerConfig.adScene;
                    String expectedAdScene = this.getAdScene();
                    // Banner and MREC loaders share the BANNER scene. Example: an MREC loader
                    // whose config scene is "banner" passes, while a config scene of
                    // "INTERSTITIAL" fails with 2002.
                    if (adFormat == TanAdFormat.BANNER || adFormat == TanAdFormat.MREC) {
                        expectedAdScene = "BANNER";
                    }
                    if (configAdScene != null && !configAdScene.isEmpty() &&
                            !expectedAdScene.isEmpty() &&
                            !configAdScene.equalsIgnoreCase(expectedAdScene)) {
                        Logger2.log(3, "o", "Ad format mismatch: config adScene=" + configAdScene +
                                ", expected=" + expectedAdScene + ", mediationId=" + layerConfig.mediationId);
                        ReportParams errorParams = new ReportParams();
                        errorParams.put("mediation_id", layerConfig != null ? layerConfig.mediationId : "");
                        ReportSender.send(1180117, null, 2002, errorParams);
                        error = AdErrors.create(2002, null);
                    } else if ("BANNER".equalsIgnoreCase(configAdScene)) {
                        // The width check runs only when both widths are positive, so the default
                        // getViewWidth of 0 turns it off. Example: a view width of 320 against a
                        // config width of 300 gives 2003, while a view width of 0 gives no error.
                        int viewWidth = getViewWidth();
                        int configBannerWidth = layerConfig.bannerWidth;
                        if (viewWidth > 0 && configBannerWidth > 0 && viewWidth != configBannerWidth) {
                            Logger2.log(3, "o", String.format(
                                    "Banner size mismatch: configWidth=%d, expectedWidth=%d(from View LayoutParams), mediationId=%s",
                                    configBannerWidth, viewWidth, layerConfig.mediationId));
                            ReportParams errorParams = new ReportParams();
                            errorParams.put("mediation_id", layerConfig != null ? layerConfig.mediationId : "");
                            ReportSender.send(1180117, null, 2003, errorParams);
                            error = AdErrors.create(2003, null);
                        }
                    }
                }
            }
        }

        // When any check fails, the controller built above is never executed. onLoadFinished with
        // no configs then sends the client error event, raises no-fill and clears the loading
        // flag.
        if (error != null) {
            onLoadFinished(null, null, null, false, error);
            return;
        }

        // The controller starts before requestConfig(false) is issued, so this round runs on the
        // layer config chosen above.
        mediator.execute();
        configState.requestConfig(false);
    }

    /**
     * 广告加载结束
     * @param adapter 广告实例
     * @param winner 竞价胜利者
     * @param configs 所有参与竞价的config
     * @param terminate 是否是终止广告
     */
    public final void onLoadFinished(IBaseAdnAd adapter, NetworkConfig winner, ArrayList<NetworkConfig> configs, boolean terminate, AdError error) {
        // 使用 StringBuilder 构建所有日志输出
        StringBuilder logBuilder = new StringBuilder();

        // 准备所有 config 的日志
        if (configs != null && !configs.isEmpty()) {
            // The per-config dump is logged only when configs is non-empty. Null entries are
            // skipped, but their index still counts.
            logBuilder.append("-------- LOADED CONFIGS --------\n");
            for (int i = 0; i < configs.size(); i++) {
                NetworkConfig config = configs.get(i);
                if (config != null) {
                    logBuilder.append("config[").append(i).append("]: ")
                            .append("name: ").append(config.name)
                            .append(", adnId: ").append(config.adnetId)
                            .append(", biddingType: ").append(config.configType)
                            .append(", price: ").append(config.price)
                            .append(", loadState: ");

                    // 添加 loadCount 的状态描述
                    int loadCount = config.loadCount;
                    String loadCountStr;
                    // loadCount is read as a load state code here. Values outside 0 to 9 print as
                    // UNKNOWN_STATE_ followed by the number, so 12 prints as UNKNOWN_STATE_12.
                    switch (loadCount) {
                        case 0:
                            loadCountStr = "LOAD_STATE_DEFAULT";
                            break;
                        case 1:
                            loadCountStr = "LOAD_STATE_SUCCESS";
                            break;
                        case 2:
                            loadCountStr = "LOAD_STATE_FAIL_REASON_ERROR";
                            break;
                        case 3:
                            loadCountStr = "LOAD_STATE_FAIL_REASON_TIMEOUT";
                            break;
                        case 4:
                            loadCountStr = "LOAD_STATE_SUCCESS_BUT_LOWER_THAN_BASE_PRICE";
                            break;
                        case 5:
                            loadCountStr = "LOAD_STATE_SUCCESS_BUT_NOT_HIGHEST";
                            break;
                        case 6:
                            loadCountStr = "LOAD_STATE_TERMINATE";
                            break;
                        case 7:
                            loadCountStr = "LOAD_STATE_S2S_TIMEOUT";
                            break;
                        case 8:
                            loadCountStr = "LOAD_STATE_S2S_ERROR";
                            break;
                        case 9:
                            loadCountStr = "LOAD_STATE_S2S_NO_TOKEN";
                            break;
                        default:
                            loadCountStr = "UNKNOWN_STATE_" + loadCount;
                            break;
                    }

                    logBuilder.append(loadCountStr).append("\n");
                    // A blank line separates entries, except after the last index.
                    if (i < configs.size() - 1) {
                        logBuilder.append("\n");
                    }
                }
            }

            Logger2.log(3, "o", logBuilder.toString());
        }

        logBuilder = new StringBuilder();
        logBuilder.append("-------- FINAL WINNER --------\n")
            .append("biddingType: ").append(winner != null ? winner.configType : "null")
            .append("\n")
            .append("winner: ").append(adapter != null ? adapter.getClass().getSimpleName() : "null")
            .append("\n")
            .append("adnId: ").append(winner != null ? winner.adnetId : "null")
            .append("\n")
            .append("price: ").append(winner != null ? winner.price : "null");
        Logger2.log(2, "o", logBuilder.toString());

        String debugInfo = layerConfig == null ? "" : layerConfig.debugInfo;
        // A round without a winner counts as no fill. requestTimedOut is set for dispatchEvent to
        // check, and the listener gets a 107 event with code 1000 and "No Fill".
        if (winner == null) {
            requestTimedOut = true;
            if (listener != null) {
                AdEvent timeOut = new AdEvent(107, new Object[]{1000, "No Fill"});
                listener.onNoFill(timeOut);
            }
        }

        // Test mode: dispatch ADN errors to the listener
        if (MediationManager.testModeEnabled && listener != null && configs != null && !configs.isEmpty()) {
            // In test mode, each config with a nonzero rank is sent to the listener as a 107
            // event. Its text joins the network name (or ADN_ plus the id when the name is null)
            // with ErrorDescriber's text for that rank. The event carries the config's adapter if
            // the weak reference still holds it.
            for (NetworkConfig config : configs) {
                if (config == null) {
                    continue;
                }
                int err = config.rank;
                if (err == 0) {
                    continue;
                }
                String adnName = config.name;
                if (adnName == null) {
                    adnName = "ADN_" + config.adnetId;
                }
                Object[] params = new Object[]{-2, 1001, adnName + " | " + ErrorDescriber.describe(err)};
                AdEvent adEvent = new AdEvent(107, params);
                listener.onAdEvent(config.adRef != null ? config.adRef.get() : null, adEvent);
                Logger2.log(2, "o", "Debugger SDK Error - ADN timeout: " + adnName + " | " + ErrorDescriber.describe(err));
            }
        }

        // 记录广告结果
        if (winner != null) {
            // The winner is marked loaded and given the round's trace id. isLoaded is what later
            // makes it report result 1 and receive the win notice.
            winnerName = winner.name;
            winner.isLoaded = true;
            winner.extra = debugInfo;
            winnerConfig = winner;
            if (adapter != null) {
                // The adapter's hash code is the key for every later report: impression, click,
                // show and show-failure all look up AdReporter.extraInfos with it. A winner
                // without an adapter sets -1 and stores no entry.
                extraInfoHash = adapter.hashCode();
                String devCustomInfo = this.devCustomInfo;
                ReportParams extra = new ReportParams()
                    .put("mediation_id", winner.mediationId)
                    .put("adnet_id", winner.adnetId)
                    .put("placement_id", winner.placementId)
                    .put("ad_scene", winner.adScene)
                    .put("banner_height", winner.bannerHeight)
                    .put("banner_width", winner.bannerWidth)
                    .put("bidding_type", winner.configType.value)
                    .put("flow_group_id", winner.flowGroupId)
                    .put("trace_id", debugInfo)
                    .put("price", winner.price);
                // Bid timeout and start time are added only for bidding configs, here and in the
                // per-network JSON below.
                if (winner.isBidding) {
                    extra.put("bpg", winner.timeoutMillis);
                    extra.put("ts", winner.startTime);
                }
                extra.put("request_id", winner.reqId)
                    .put("adn_request_id", winner.requestId)
                    .put("report_json", new JsonParams(winner.ext).json.optString("report_json"))
                    .put("dev_custom_info", devCustomInfo);
                if (!TextUtils.isEmpty(winner.adSceneName)) {
                    extra.put("custom_params", winner.adSceneName);
                }
                if (winner.bidToken != null) {
                    extra.put("mm_adn_name", winner.bidToken);
                }
                if (winner.bidExt != null) {
                    extra.put("mm_adn_placement_id", winner.bidExt);
                }
                if (winner.bidPayload != null) {
                    extra.put("mm_adn_precision_revenue", winner.bidPayload);
                }
                if (winner.winNotifyUrl != null) {
                    extra.put("mm_adn_unit_id", winner.winNotifyUrl);
                }
                // An empty JSON object is stored as null, and the later lookups treat null json as
                // missing info.
                JSONObject extraJson = extra.json != null && extra.json.length() > 0 ? extra.json : null;
                AdReporter.extraInfos.put(extraInfoHash, new AdExtraInfo(extraJson, winner.mediationId));
            } else {
                extraInfoHash = -1;
            }
        }

        // Send reports for all configs
        if (configs != null && !configs.isEmpty()) {
            // The reports below loop over a copy of the list.
            ArrayList<NetworkConfig> useConfigs = new ArrayList<>(configs);

            // 广告请求总耗时
            long loadDuration = System.currentTimeMillis() - loadStartTime;
            String devCustomInfo = this.devCustomInfo;
            TanAdFormat adFormat = this.adFormat;
            String adSceneName = null;
            // The first config with a non-empty adSceneName supplies custom_params for the summary
            // report.
            for (NetworkConfig config : useConfigs) {
                if (config != null && !TextUtils.isEmpty(config.adSceneName)) {
                    adSceneName = config.adSceneName;
                    break;
                }
            }

            JSONArray adns = new JSONArray();
            if (useConfigs.size() > 0) {
                // These summary fields are overwritten by each non-null config, so the summary
                // carries the values of the last non-null config in the list.
                String reportMediationId = "", reportAdScene = "";
                int reportBannerWidth = 0, reportBannerHeight = 0, reportFlowGroupId = 0;
                for (NetworkConfig config : useConfigs) {
                    if (config == null) {
                        Logger2.log("w", "report config is null", null, 1);
                        continue;
                    }
                    JSONObject adnJson = new JSONObject();
                    try {
                        reportMediationId = config.mediationId;
                        reportAdScene = config.adScene;
                        reportBannerHeight = config.bannerHeight;
                        reportBannerWidth = config.bannerWidth;
                        reportFlowGroupId = config.flowGroupId;
                        adnJson.put("adnet_id", config.adnetId);
                        adnJson.put("bidding_type", config.configType.value);
                        adnJson.put("placement_id", config.placementId);
                        adnJson.put("price", config.price);
                        if (config.isBidding) {
                            adnJson.put("bpg", config.timeoutMillis);
                            adnJson.put("ts", config.startTime);
                        }
                        adnJson.put("request_id", config.reqId);
                        adnJson.put("adn_request_id", config.requestId);

                        if (config.isLoaded) {
                            adnJson.put("result", 1);
                        } else {
                            // A config that did not win has success state 1 reported as 5, so only
                            // the winner reports result 1. Failed configs also carry their error
                            // code, message and status. Example: a bidding config that loaded with
                            // loadCount 1 but lost is sent with result 5.
                            int loadCount = config.loadCount;
                            if (loadCount == 1) {
                                loadCount = 5;
                            }
                            adnJson.put("result", loadCount);
                            adnJson.put("load_ec", config.state);
                            adnJson.put("load_em", config.errorMsg);
                            adnJson.put("load_es", config.status);
                        }
                        // Load and download times are capped at 3600000 ms, so a zero or stale
                        // start time cannot produce a huge value. Download time is sent only when
                        // it is positive.
                        adnJson.put("load_duration", Math.min(config.duration, 3600000L));
                        if (config.exposeTime > 0) {
                            adnJson.put("creative_download_duration", Math.min(config.exposeTime, 3600000L));
                        }

                        adnJson.put("report_json", new JsonParams(config.ext).json.optString("report_json"));
                        if (config.bidToken != null) {
                            adnJson.put("mm_adn_name", config.bidToken);
                        }
                        if (config.bidExt != null) {
                            adnJson.put("mm_adn_placement_id", config.bidExt);
                        }
                        if (config.bidPayload != null) {
                            adnJson.put("mm_adn_precision_revenue", config.bidPayload);
                        }
                        if (config.winNotifyUrl != null) {
                            adnJson.put("mm_adn_unit_id", config.winNotifyUrl);
                        }
                        if (config.lossNotifyUrl != null) {
                            adnJson.put("mm_adn_load_duration", config.lossNotifyUrl);
                        }

                        // 添加 details 列表数据
                        if (config.details != null && !config.details.isEmpty()) {
                            // Each detail map becomes a JSON object without its null values.
                            // AdReporter.prepareExtra then processes it before it joins the
                            // mm_adns array.
                            JSONArray detailsArray = new JSONArray();
                            for (Map<String, Object> detail : config.details) {
                                JSONObject detailJson = new JSONObject();
                                for (Map.Entry<String, Object> entry : detail.entrySet()) {
                                    if (entry.getValue() != null) {
                                        detailJson.put(entry.getKey(), entry.getValue());
                                    }
                                }
                                AdReporter.prepareExtra(detailJson);
                                detailsArray.put(detailJson);
                            }
                            adnJson.put("mm_adns", detailsArray);
                        }
                        adns.put(adnJson);
                    } catch (JSONException e) {
                        // A JSON failure leaves only this config out of the adns array; its own
                        // success or failure event below is still sent.
                        Logger2.log("w", " throw JSONException", e, 1);
                    }

                    // Send individual ADN event
                    ReportParams adnParams = new ReportParams();
                    adnParams.put("mediation_id", config.mediationId);
                    adnParams.put("adnet_id", config.adnetId);
                    adnParams.put("placement_id", config.placementId);
                    adnParams.put("adn_request_id", config.requestId);
                    adnParams.put("trace_id", config.extra);
                    if (!TextUtils.isEmpty(config.unitId)) {
                        adnParams.put("unit_id", config.unitId);
                    }
                    if (config.duration > 0) {
                        adnParams.put("du", Math.min(config.duration, 3600000L));
                    }
                    if (adFormat != null) {
                        adnParams.put("adt", adFormat.type);
                    }

                    // States 1, 5 and 4 count as a network-level success even when the config
                    // lost. Every other state is sent as a failure, with its message as ot and its
                    // state as the error code.
                    if (config.loadCount == 1 || config.loadCount == 5 || config.loadCount == 4) {
                        ReportEvent successEvent = new ReportEvent(1180116);
                        successEvent.merge(adnParams);
                        ReportSender.send(successEvent, false);
                    } else {
                        adnParams.put("ot", config.errorMsg);
                        ReportEvent failedEvent = new ReportEvent(1180115);
                        failedEvent.merge(adnParams);
                        failedEvent.put("error_code", Integer.valueOf(config.state));
                        ReportSender.send(failedEvent, false);
                    }
                }

                ReportParams params = new ReportParams();
                params.put("mediation_id", reportMediationId);
                // mediation_result is 2 for a terminated round and 1 otherwise.
                params.put("mediation_result", terminate ? 2 : 1);
                params.put("ad_scene", reportAdScene);
                params.put("banner_height", reportBannerHeight);
                params.put("banner_width", reportBannerWidth);
                params.put("flow_group_id", reportFlowGroupId);
                params.put("adns", adns);
                params.put("trace_id", debugInfo);
                // Round time is capped the same way, so a 5000000 ms round is reported as 3600000.
                params.put("load_duration", Math.min(loadDuration, 3600000L));
                params.put("dev_custom_info", devCustomInfo);
                if (!TextUtils.isEmpty(adSceneName)) {
                    params.put("custom_params", adSceneName);
                }
                AdReporter.report(1180002, params);

                // The same summary params are sent again as a second event. It adds a biz object
                // with the mediation id as pid when that id is non-empty.
                ReportEvent requestResultEvent = new ReportEvent(1180099);
                if (!TextUtils.isEmpty(reportMediationId)) {
                    JSONObject biz = new JSONObject();
                    try {
                        biz.put("pid", reportMediationId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    requestResultEvent.put("biz", biz.length() <= 0 ? null : biz);
                }
                requestResultEvent.merge(params);
                ReportSender.send(requestResultEvent, false);
            }
        } else {
            // With no configs, only a client error event is sent, carrying this loader's mediation
            // id and the trace id. putOpt skips null values, and an empty object is sent as null.
            String reportMediationId = this.mediationId;
            JSONObject ext = new JSONObject();
            try {
                ext.putOpt("trace_id", debugInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                ext.putOpt("mediation_id", reportMediationId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject biz = new JSONObject();
            try {
                biz.put("pid", reportMediationId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ReportEvent clientErrorEvent = new ReportEvent(1180098);
            clientErrorEvent.put("biz", biz.length() <= 0 ? null : biz);
            clientErrorEvent.put("ext", ext.length() <= 0 ? null : ext);
            ReportSender.send(clientErrorEvent, false);
        }

        // The request-result event reuses the JSON stored above for this adapter. If that entry is
        // missing or its json is null, the event is sent with no params and a warning is logged.
        if (winner != null && adapter != null) {
            // 上报广告请求信息
            AdExtraInfo extraInfo = (AdExtraInfo) AdReporter.extraInfos.get(extraInfoHash);
            if (extraInfo != null && extraInfo.json != null) {
                ReportSender.send(1180107, null, null, new ReportParams(extraInfo.json));
            } else {
                Logger2.log(1, "w", "reportRequestResult error extraInfo == null, hashcode: " + extraInfoHash);
                ReportSender.send(1180107, null, null, null);
            }
        }

        // 通知广告结果
        TanAd tanAd = winnerConfig == null
            ? new TanAd.NoAd(this.adFormat, this.mediationId)
            : new MediationTanAd(this);
        // 广告加载成功，但缺少 network name
        if (adapter != null && (tanAd.getNetworkName() == null || tanAd.getNetworkName().isEmpty())) {
            // A winning adapter whose TanAd has a null or empty network name triggers an extra
            // report event; the result is delivered either way.
            reportEvent(1180403);
        }
        // winnerConfig, not the adapter argument, chooses between NoAd and a MediationTanAd
        // wrapping this loader. So a winner with a null adapter still produces a MediationTanAd.
        notifyAdResult(adapter, tanAd, error);

        // send win / loss notifications to bidding networks
        if (configs != null && configs.size() != 0) {
            // Only bidding configs get notices. The loaded one gets a win notice with its ecpm and
            // then has its bid ecpm set to -1; the others get a loss notice with -1, -1 and an
            // empty reason. Each bidding config's weak reference is then replaced by an empty one.
            for (NetworkConfig config : configs) {
                if (!config.isBidding) {
                    continue;
                }
                IBaseAdnAd adnAd = config.adRef != null ? config.adRef.get() : null;
                if (adnAd != null) {
                    if (config.isLoaded) {
                        long ecpm = config.ecpm;
                        adnAd.sendWinNotification(ecpm);
                        adnAd.setBidEcpm(-1L);
                    } else {
                        adnAd.sendLossNotification(-1L, -1, "");
                    }
                }
                config.adRef = new WeakReference<>(null);
            }
        }

        // The flag is cleared last, so loadAd can start a new round only after this round's
        // results and notices have been handed out.
        loading.set(false);
    }

    /**
     * 广告曝光
     * @param adapter 广告实例
     */
    public final void reportImpression(AbstractBaseAd adapter) {
        if (adapter == null) {
            return;
        }

        // If a winner is recorded and the shown adapter has a different hash code, a mismatch
        // event is sent. The impression is still processed under the shown adapter's own hash.
        if (extraInfoHash != -1 && adapter.hashCode() != extraInfoHash) {
            reportEvent(1180401);
        }

        // Notice URLs go out through the current controller before the stored info is checked, so
        // they are fired even when no impression report follows. This needs the controller built
        // by loadAd.
        mediator.notifyNoticeUrls(true);
        // showTime is kept as the start point for reportClick's play duration.
        showTime = System.currentTimeMillis();
        int hash = adapter.hashCode();
        // 从开始加载到展示的耗时

        long creativeShowDur = showTime - loadStartTime;

        // expose_duration is the time from load start to show, capped at 3600000 ms. Example: a
        // load at t=1000 shown at t=9000 reports 8000.
        AdExtraInfo extraInfo = (AdExtraInfo) AdReporter.extraInfos.get(hash);
        if (extraInfo == null || extraInfo.json == null) {
            Logger2.log(1, "w", "reportImp error extraInfo == null");
            return;
        }
        JsonParams json = new JsonParams(extraInfo.json.toString());
        ReportParams ext = new ReportParams(json.json)
            .put("expose_duration", Math.min(creativeShowDur, 3600000L));
        AdReporter.report(1180000, ext);
    }

    /**
     * Adapter loading is passed to HandlerUtil.post instead of calling the subclass's loadAdapter
     * inline.
     */
    public final void onLoadAdapter(final IBaseAdnAd adapter, final int adnId) {
        Logger2.log(2, "o", "onLoadAdapter, adapter: " + adapter + ", adnId: " + adnId);
        HandlerUtil.post(() -> loadAdapter(adapter, adnId));
    }

    /**
     * Same as onLoadAdapter, but forwards a payload string, and the full payload is written to the
     * log.
     */
    public final void onLoadAdapterWithPayload(final IBaseAdnAd adapter, final int adnId, final String payload) {
        Logger2.log(2, "o", "onLoadAdapter with payload, adapter: " + adapter + ", config: " + adnId + ", payload: " + payload);
        HandlerUtil.post(() -> loadAdapterWithPayload(adapter, adnId, payload));
    }

    /**
     * 上报广告的加载配置
     * @param config 广告配置
     */
    public static void reportLoadConfig(NetworkConfig config) {
        // A null config still sends the event, just without any fields.
        ReportParams params = new ReportParams();
        if (config != null) {
            params.put("mediation_id", config.mediationId);
            params.put("config_class_name", config.className);
            params.put("adn_request_id", config.requestId);
            params.put("trace_id", config.extra);
        }
        ReportSender.send(1180114, null, null, params);
    }

    /**
     * 上报广告的展现失败
     * @param error 错误内容
     */
    public final void reportShowFailed(TanAd ad, AdError error) {
        Logger2.log(3, "o", "ad show failed");

        // error must be non-null, because its code and message are read right away.
        int errorCode = error.errorCode;
        String errorMsg = error.errorMsg;
        String debugInfo = layerConfig == null ? "" : layerConfig.debugInfo;

        // With a winner stored under a positive hash, the failure codes are written into the
        // stored JSON itself, so later reports built from that entry also carry show_ec and
        // show_em. If that entry is missing, only a warning is logged and no event is sent. A hash
        // of -1 or below takes the branch that builds params from the mediation id and trace id.
        if (extraInfoHash > 0) {
            AdExtraInfo extraInfo = (AdExtraInfo) AdReporter.extraInfos.get(extraInfoHash);
            if (extraInfo != null && extraInfo.json != null) {
                JSONObject json = extraInfo.json;
                try {
                    json.putOpt("show_ec", errorCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    json.putOpt("show_em", errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ReportEvent showFailedEvent = new ReportEvent(1180405);
                showFailedEvent.put("ext", json.length() <= 0 ? null : json);
                showFailedEvent.put("error_code", Integer.valueOf(errorCode));
                ReportSender.send(showFailedEvent, false);
            } else {
                Logger2.log(1, "w", "reportAdShowFailed extraInfo == null, hashcode: " + extraInfoHash);
            }
        } else {
            ReportParams params = new ReportParams()
                    .put("mediation_id", mediationId)
                    .put("trace_id", debugInfo)
                    .put("show_ec", errorCode)
                    .put("show_em", errorMsg);
            ReportEvent showFailedEvent = new ReportEvent(1180405);
            showFailedEvent.merge(params);
            showFailedEvent.put("error_code", Integer.valueOf(errorCode));
            ReportSender.send(showFailedEvent, false);
        }

        // The subclass callback is posted only after the report has been sent.
        HandlerUtil.post(() -> onShowFailed(ad, error));
    }

    public final void setDevCustomInfo(String info) {
        // The next onLoadFinished reads this value. If a winner is already stored under a positive
        // hash, the value is also patched into that JSON. putOpt ignores null, so passing null
        // clears the field but leaves the old value in the stored JSON.
        this.devCustomInfo = info;
        if (extraInfoHash > 0) {
            AdExtraInfo extraInfo = (AdExtraInfo) AdReporter.extraInfos.get(extraInfoHash);
            if (extraInfo != null && extraInfo.json != null) {
                try {
                    extraInfo.json.putOpt("dev_custom_info", info);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * 广告点击
     * @param adapter 广告适配器
     */
    public final void reportClick(AbstractBaseAd adapter) {
        if (adapter == null) {
            return;
        }

        // Same mismatch rule as in reportImpression, with a separate event id.
        if (extraInfoHash != -1 && adapter.hashCode() != extraInfoHash) {
            reportEvent(1180402);
        }

        int hash = adapter.hashCode();
        // Measured from showTime. If no impression was reported since the last loadAd, showTime is
        // 0, so the difference is the whole wall-clock time and the 3600000 ms cap applies.
        long playDuration = System.currentTimeMillis() - showTime;
        // play_completed is 3 when the adapter has no video completion, otherwise 1 if
        // videoCompleted is set and 2 if not.
        int videoCompleted = 3;
        if (adapter.supportVideoCompletion()) {
            videoCompleted = this.videoCompleted ? 1 : 2;
        }
        AdExtraInfo extraInfo = (AdExtraInfo) AdReporter.extraInfos.get(hash);
        if (extraInfo == null) {
            Logger2.log(1, "w", "reportClick error extraInfo == null");
            return;
        }

        ReportParams ext = new ReportParams(extraInfo.json)
            .put("play_duration", Math.min(playDuration, 3600000L))
            .put("play_completed", videoCompleted);
        AdReporter.report(1180001, ext);
    }

    /**
     * 广告播放
     * @param adapter 广告适配器
     */
    public static void reportShow(IBaseAdnAd adapter) {
        if (adapter == null) {
            return;
        }
        // Static, so it depends only on the hash-keyed entry and not on any loader state. An
        // adapter with no stored info logs a warning and sends nothing.
        int hash = adapter.hashCode();
        AdExtraInfo extraInfo = (AdExtraInfo) AdReporter.extraInfos.get(hash);
        if (extraInfo == null) {
            Logger2.log(1, "w", "reportShow error extraInfo == null");
            return;
        }
        AdReporter.report(1180003, new ReportParams(extraInfo.json));
    }

    /**
     * 广告加载异常
     * @param config 广告配置
     * @param throwable 异常
     */
    public final void reportException(NetworkConfig config, Throwable throwable) {
        // Without a config, the event is sent with empty params and no stack trace. With a config,
        // throwable must be non-null. The event id is whatever getAdnType returns.
        ReportParams extra = new ReportParams();
        if (config != null) {
            extra.put("mediation_id", config.mediationId)
                    .put("config_name", config.name)
                    .put("config_class_name", config.className)
                    .put("placement_id", config.placementId)
                    .put("trace_id", config.extra);

            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter, true));
            extra.put("ot", stringWriter.toString());
        }
        ReportSender.send(getAdnType(), null, null, extra);
    }

    /**
     * 上报广告事件
     * @param eventId 事件ID
     */
    public final void reportEvent(int eventId) {
        ReportParams params = new ReportParams();
        params.put("mediation_id", mediationId);

        // The trace id comes from the winner's extra, which onLoadFinished sets to the round's
        // trace id, or from the layer config before a winner exists. If neither is set, only the
        // mediation id is sent.
        if (this.winnerConfig != null) {
            params.put("adn_request_id", this.winnerConfig.requestId)
                  .put("trace_id", this.winnerConfig.extra);
        } else if (this.layerConfig != null) {
            params.put("trace_id", this.layerConfig.debugInfo);
        }

        ReportSender.send(eventId, null, null, params);
    }

    /**
     * 广告事件分发
     * @param event 事件
     * @param adapter 广告适配器
     */
    public final void dispatchEvent(AdEvent event, AbstractBaseAd adapter) {
        // Test mode: Log all events and filter if needed
        if (MediationManager.testModeEnabled && event != null) {
            // Events are logged and passed on only in test mode with a non-null event; otherwise
            // this method does nothing.
            String eventTypeName = event.getTypeName();
            String adnName = adapter != null ? adapter.getClass().getSimpleName() : "Unknown";

            // Build log message
            String logMessage;
            // For error and render-failure events, the log line adds the code and message from
            // params 1 and 2.
            if (Objects.equals(eventTypeName, "AD_ERROR")
                    || Objects.equals(eventTypeName, "AD_RENDER_FAILED")) {
                Integer errorCode = event.getParam(1, Integer.class);
                String errorMessage = event.getParam(2, String.class);
                logMessage = eventTypeName + " | " + adnName + " | Error:" + errorCode + "-" + errorMessage;
            } else {
                logMessage = eventTypeName + " | " + adnName;
            }

            // Log to session logger
            SessionLogger sessionLogger = SessionLogger.getInstance();
            sessionLogger.log("gdt_tag_event", logMessage, "INFO");

            // If the request timed out, only events of type 107 and 110 pass
            if (requestTimedOut && event.getType() != 107 && event.getType() != 110) {
                Logger2.log(2, "o", "Request timeout, ignoring event: " + logMessage);
                return;
            }

            // Dispatch to listener if exists
            if (this.listener != null) {
                // The listener receives the adapter together with the event. A null listener means
                // the event is only logged.
                this.listener.onAdEvent(adapter, event);
            }
        }
    }

    /**
     * 打印事件日志
     * @param event 事件
     * @param adapter 广告适配器
     * @param debugInfo debugInfo
     */
    public static void logEvent(AdEvent event, AbstractBaseAd adapter, String debugInfo) {
        // Only logs and changes no state. Only AD_ERROR events add the code and message from
        // params 1 and 2, and Locale.US fixes the format.
        if (event == null) {
            Logger2.log(2, "o", String.format(Locale.US, "event is null, adapter: %s, pos id: %s", adapter, debugInfo));
            return;
        }

        if (Objects.equals(event.getTypeName(), "AD_ERROR")) {
            Integer code = event.getParam(1, Integer.class);
            String message = event.getParam(2, String.class);
            String errorInfo = "{" + String.format(Locale.US, "errorCode=%s", code)
                    + String.format(Locale.US, ", errorMessage=%s", message) + "}";
            Logger2.log(2, "o", String.format(Locale.US, "event name: %s, error: %s, adapter: %s, pos id: %s",
                    event.getTypeName(), errorInfo, adapter, debugInfo));
            return;
        }

        Logger2.log(2, "o", String.format(Locale.US, "event name: %s, adapter: %s, pos id: %s",
                event.getTypeName(), adapter, debugInfo));
    }

    /**
     * Passed as the status argument of the no-layer-config report in loadAd.
     */
    public static final int STATUS_NONE = 0;

    /**
     * Set when loadAd starts a round and cleared only at the end of onLoadFinished. compareAndSet
     * ensures concurrent loadAd calls start at most one round.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public final String mediationId;
    public final TanAdFormat adFormat;
    public final Context appContext;
    public final Context context;
    public final ConfigManager configManager;
    /**
     * Controller for the current round. It is replaced on each accepted loadAd after its resources
     * are cleared, and onAdnLoadFailed, onAdnLoadSuccess and reportImpression all need it.
     */
    public AdLoadController mediator;
    /**
     * Looked up again on every loadAd. Its debugInfo holds the current round's trace id.
     */
    public MediationConfig layerConfig;
    /**
     * Receives no-fill and test-mode events; it may be null, and each use checks for that.
     */
    public AdPreviewFragment listener;
    public long loadStartTime;
    public String devCustomInfo;

    public long showTime;
    public boolean videoCompleted;
    /**
     * Hash code of the winning adapter, or -1 when the round has no winning adapter. It is the key
     * into AdReporter.extraInfos.
     */
    public int extraInfoHash = -1;
    public NetworkConfig winnerConfig;
    public String winnerName;
    /**
     * True once a round ends without a winner, until the next accepted loadAd clears it.
     */
    public boolean requestTimedOut = false;

    /**
     * Only sets fields and does not start a load. The layer config read here is used by the early
     * report methods until loadAd replaces it.
     */
    public BaseMediationLoader(Context context, String mediationId, TanAdFormat adFormat) {
        this.configManager = ConfigManager.getInstance(context);
        this.layerConfig = configManager.getLayerConfig(mediationId);
        this.appContext = context.getApplicationContext();
        this.context = context;
        this.mediationId = mediationId;
        this.adFormat = adFormat;

        if (layerConfig == MediationConfig.EMPTY) {
            Logger2.log("o", "loadAdInternal none layer config", null, 2);
        }
    }

    /**
     * The default of 0 turns off the banner width check in loadAd. Subclasses return a positive
     * width to turn it on.
     */
    public int getViewWidth() {
        return 0;
    }

    /**
     * Hook called at the start of every accepted loadAd, before the shared round state is cleared.
     */
    public void onReset() {

    }

    public abstract void onShowFailed(TanAd tanAd, AdError error);

    /**
     * Called from onLoadFinished with the winning adapter or null, a NoAd or MediationTanAd, and
     * the check error if there was one. It runs before the win and loss notices are sent.
     */
    public abstract void notifyAdResult(IBaseAdnAd adapter,
                                        TanAd tanAd, AdError error);

    /**
     * Reached through the handler post in onLoadAdapter.
     */
    public abstract void loadAdapter(IBaseAdnAd adapter, int configId);

    public abstract void loadAdapterWithPayload(IBaseAdnAd adapter, int configId, String payload);

    /**
     * Its value is used as the event id in reportException.
     */
    public abstract int getAdnType();

    public abstract IBaseAdnAd createAdapter(NetworkConfig config);

    /**
     * Compared with the config's scene, ignoring case, in loadAd. Banner and MREC loaders ignore
     * it and use BANNER instead.
     */
    public abstract String getAdScene();

}
