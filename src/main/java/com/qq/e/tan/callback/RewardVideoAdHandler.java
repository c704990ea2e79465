/*
 * Rewarded-video loader on top of BaseMediationLoader. createAdapter builds a network adapter by
 * reflection from a NetworkConfig. loadAdapter and loadAdapterWithPayload hand it to loadWinnerAd,
 * which routes every adapter event into handleAdEvent. handleAdEvent logs and dispatches each
 * event, then by type code reports clicks, closes, impressions, rewards, reward failures and show
 * failures, and forwards them through listener2. notifyAdResult stores the winner, and
 * showWinnerAd later marks the show state, arms a two-minute timer, reports the show and starts
 * the adapter. The showing, displayed and showStartTime fields are shared by show, display, close
 * and reset, so a play duration is reported only for a show that never reached displayed.
 */
package com.qq.e.tan.callback;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.adn.SdkUrls;
import com.qq.e.tan.api.ServerSideVerificationOptions;
import com.qq.e.tan.api.TanAd;
import com.qq.e.tan.api.TanAdFormat;
import com.qq.e.tan.common.AdErrors;
import com.qq.e.tan.common.ClassLoaderUtil;
import com.qq.e.tan.common.HandlerUtil;
import com.qq.e.tan.common.JsonParams;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.privacy.PrivacyChecker;
import com.qq.e.tan.privacy.PrivacyCheckerHolder;
import com.qq.e.tan.interfaces.AbstractBaseAd;
import com.qq.e.tan.interfaces.BaseRewardAd;
import com.qq.e.tan.interfaces.IBaseAdnAd;
import com.qq.e.tan.mediation.AdExtraInfo;
import com.qq.e.tan.mediation.AdReporter;
import com.qq.e.tan.mediation.BaseMediationLoader;
import com.qq.e.tan.mediation.ReportCallback;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.network.RequestDispatcher;
import com.qq.e.tan.report.ReportEvent;
import com.qq.e.tan.report.ReportParams;
import com.qq.e.tan.report.ReportSender;
import com.qq.e.tan.request.JsonBuilder;
import com.qq.e.tan.request.RequestBody2;
import com.qq.e.tan.request.RequestBuffer;
import com.qq.e.tan.util.AdError;

import java.lang.reflect.Constructor;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激励视频广告的加载与展示
 */
public final class RewardVideoAdHandler extends BaseMediationLoader {

    /**
     * 120000 ms: the delay after which timeoutRunnable clears timeoutArmed, unless a close or a
     * show failure removes the runnable first.
     */
    private static final int SHOW_TIMEOUT = 120_000;// 两分钟超时

    /**
     * Cast from the winner in notifyAdResult and stored even when loading failed; showWinnerAd
     * reads it.
     */
    public BaseRewardAd winnerAd;
    /**
     * Copied from winnerConfig only on a successful result; reportPlayDuration needs it to be
     * non-null.
     */
    public NetworkConfig winnerInfo;
    /**
     * May still be null when callbacks fire, so reward-failure and show-failure paths substitute a
     * TanAd.NoAd.
     */
    public TanAd winnerTanAd;

    /**
     * Every app-facing callback goes through this proxy, which forwards to whatever delegate the
     * app has set.
     */
    public final RewardVideoCallbackProxy listener2;

    /**
     * Volatile because timeoutRunnable clears it from the handler's thread while show and close
     * paths set it elsewhere.
     */
    public volatile boolean timeoutArmed;
    public final Runnable timeoutRunnable = () -> timeoutArmed = false;

    /**
     * Read only in loadWinnerAd, so it must be set before loading to reach the adapter.
     */
    public boolean volumeOn;
    public ServerSideVerificationOptions serverSideVerification;
    public boolean showing;
    public boolean displayed; // 展示后是否已回调 displayed，未回调时才上报播放时长
    public long showStartTime;

    public RewardVideoAdHandler(Context context, String mediationId) {
        super(context, mediationId, TanAdFormat.REWARDED);
        listener2 = new RewardVideoCallbackProxy();
        volumeOn = true;
        serverSideVerification = null;
        showing = false;
        displayed = false;
        showStartTime = 0L;
        timeoutArmed = false;
    }

    @Override
    public void loadAdapter(IBaseAdnAd adapter, int timeout) {
        // The timeout argument is not passed on to the adapter on this path.
        BaseRewardAd rewardAd = (BaseRewardAd) adapter;
        loadWinnerAd(rewardAd);
    }

    @Override
    public void loadAdapterWithPayload(IBaseAdnAd adapter, int timeout, String payload) {
        BaseRewardAd rewardAd = (BaseRewardAd) adapter;
        // The payload is set before loadWinnerAd so it is in place when loadAd runs.
        rewardAd.setPayload(payload);
        loadWinnerAd(rewardAd);
    }

    @Override
    public IBaseAdnAd createAdapter(NetworkConfig info) {
        // A null config yields a null adapter and no report.
        if (info == null) {
            return null;
        }

        BaseRewardAd runtimeAdn = null;
        String philoAdnClassName = info.className;

        try {
            // The class named in the config must be a BaseRewardAd with a (Context, String,
            // String, String) constructor, which receives appId, placementId and ext in that
            // order.
            Class<?> cls = ClassLoaderUtil.loadClass(context, philoAdnClassName, BaseRewardAd.class);
            Class<?>[] paramTypes = {Context.class, String.class, String.class, String.class};
            Constructor<?> constructor = cls.getDeclaredConstructor(paramTypes);
            constructor.setAccessible(true);

            Object[] paramValues = {context, info.appId, info.placementId, info.ext};
            runtimeAdn = (BaseRewardAd) constructor.newInstance(paramValues);
            // The load config is reported only after construction succeeds. Any Throwable, such as
            // a missing class, no matching constructor, a constructor exception or a failed cast,
            // goes to reportException instead, and the method returns null.
            reportLoadConfig(info);
        } catch (Throwable t) {
            reportException(info, t);
        }

        return runtimeAdn;
    }

    public void loadWinnerAd(BaseRewardAd rewardAd) {
        long startTime = System.currentTimeMillis();

        // The listener is attached before loadAd so that even load events reach handleAdEvent,
        // paired with this adapter.
        rewardAd.setAdListener(event -> handleAdEvent(rewardAd, event));

        rewardAd.setVolumeOn(volumeOn);
        rewardAd.setServerSideVerificationOptions(serverSideVerification);
        rewardAd.setDevCustomInfo(devCustomInfo);
        rewardAd.loadAd();
    }

    public void handleAdEvent(BaseRewardAd adapter, AdEvent event) {
        // Logging and dispatch run for every event type, before the type-specific handling below.
        logEvent(event, adapter, mediationId);
        dispatchEvent(event, adapter);

        int eventType = event.getType();
        switch (eventType) {
            case 105: { // 点击
                reportClick((AbstractBaseAd) adapter);

                listener2.onAdClicked(winnerTanAd);
                break;
            }

            case 106: { // 关闭
                // A close disarms the show timer in the same way onShowFailed does.
                timeoutArmed = false;
                HandlerUtil.getHandler().removeCallbacks(timeoutRunnable);

                if (adapter != null) {
                    int hashCode = adapter.hashCode();
                    // Measured from the inherited showTime, not showStartTime. It is capped at
                    // 3600000 ms, so a value of 5000000 is reported as 3600000.
                    long playDuration = System.currentTimeMillis() - showTime;
                    // videoCompleted is set by event 204. A completed video gives 1, an adapter
                    // without completion support gives 3.
                    int playCompleted = adapter.supportVideoCompletion() ? (videoCompleted ? 1 : 2) : 3; // 1 完播，2 未完播，3 不支持完播统计
                    // Extra info is keyed by the adapter's hashCode; when none is found, only a
                    // warning is logged and the close report is skipped.
                    AdExtraInfo extraInfo = (AdExtraInfo) AdReporter.extraInfos.get(hashCode);
                    if (extraInfo == null) {
                        Logger2.log(1, "w", "reportClick error extraInfo == null");
                    } else {
                        ReportParams reportParams = new ReportParams(extraInfo.json);
                        reportParams.put("play_duration", Math.min(playDuration, 3600000));
                        reportParams.put("play_completed", playCompleted);
                        AdReporter.report(1180006, reportParams);
                    }
                }

                // Runs after the close report and does something only when displayed never arrived
                // for this show.
                reportPlayDuration();
                listener2.onAdClosed(winnerTanAd);
                break;
            }

            case 204: { // 视频播放完成
                videoCompleted = true;
                break;
            }

            case 103: { // 展示
                // Set before any close or reset, so a show that was displayed never produces the
                // play-duration report.
                displayed = true;
                reportImpression(adapter);
                listener2.onAdDisplayed(winnerTanAd);
                break;
            }

            case 100: {
                onAdnLoadSuccess(event, adapter);
                break;
            }

            case 205: { // 发放奖励失败
                // Param 1 holds the code and param 2 the message; a missing code becomes -1 both
                // in the report and in the callback.
                Integer errorCode = event.getParam(1, Integer.class);
                String errorMsg = event.getParam(2, String.class);

                int realErrorCode = errorCode != null ? errorCode : -1;

                if (adapter != null) {
                    int hashCode = adapter.hashCode();
                    AdExtraInfo extraInfo = (AdExtraInfo) AdReporter.extraInfos.get(hashCode);
                    if (extraInfo == null || extraInfo.json == null) {
                        Logger2.log(1, "w", "reportRewardFailed extraInfo == null, hashcode: " + hashCode);
                    } else {
                        JSONObject ext = extraInfo.json;
                        // putOpt writes into the shared extraInfo.json, so later reports built
                        // from the same object also carry "ot".
                        if (!TextUtils.isEmpty(errorMsg) && !TextUtils.isEmpty("ot")) {
                            try {
                                ext.putOpt("ot", errorMsg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        ReportEvent reportEvent = new ReportEvent(1180406);
                        // An empty ext object is sent as null.
                        reportEvent.put("ext", ext.length() > 0 ? ext : null);
                        reportEvent.put("error_code", Integer.valueOf(realErrorCode));
                        ReportSender.send(reportEvent, false);
                    }
                }

                listener2.onRewardFailed(winnerTanAd != null ? winnerTanAd : new TanAd.NoAd(TanAdFormat.REWARDED, mediationId), realErrorCode, errorMsg);
                break;
            }

            case 104: { // 发放奖励
                if (adapter != null) {
                    int hashCode = adapter.hashCode();
                    // -1 when there is no winner config; a bidding winner contributes its ecpm,
                    // any other winner its price.
                    long ecpm = winnerConfig == null ? -1 : (winnerConfig.isBidding ? winnerConfig.ecpm : winnerConfig.price);
                    // The layer's supportSsv flag decides whether a server-side verification
                    // callback is sent before the normal reward report.
                    boolean ssvEnabled = layerConfig.supportSsv;
                    AdExtraInfo extraInfo = (AdExtraInfo) AdReporter.extraInfos.get(hashCode);
                    if (extraInfo == null) {
                        Logger2.log(1, "w", "reportReward error extraInfo == null");
                    } else {
                        JSONObject ext = extraInfo.json;
                        ReportParams reportParams = new ReportParams(ext);
                        if (ssvEnabled) {
                            String mediationId = extraInfo.mediationId;
                            JSONObject ssvExt = JsonBuilder.baseJson;
                            RequestBuffer requestBuffer = new RequestBuffer();
                            // Cache contents are left out of the SSV request body.
                            requestBuffer.includeCache = false;
                            JsonBuilder jsonBuilder = new JsonBuilder(requestBuffer);
                            JsonParams rootParam = jsonBuilder.params;
                            JsonParams ssvParam = new JsonParams();
                            ssvParam.put("ts", System.currentTimeMillis());
                            ssvParam.put("mediation_id", mediationId);
                            ssvParam.put("ecpm", ecpm);
                            if (serverSideVerification != null) {
                                ssvParam.put("user_id", serverSideVerification.getUserId());
                                ssvParam.put("custom_data", serverSideVerification.getCustomData());
                            }
                            if (ext != null) {
                                ssvParam.put("trace_id", ext.optString("trace_id"));
                            }
                            // ext_info carries ts, mediation_id and ecpm, plus user_id and
                            // custom_data when verification options were given, and trace_id when
                            // ext exists.
                            rootParam.put("ext_info", ssvParam.json);
                            String data = jsonBuilder.build().toString();

                            Logger2.log(2, "w", "Report ssv : " + data);

                            if (!TextUtils.isEmpty(data)) {
                                String traceId = ext != null ? ext.optString("trace_id") : "";
                                // The compliance result is reported (type 3) whether or not it
                                // passes; a non-null error stops the SSV request.
                                AdError complianceError = PrivacyCheckerHolder.checker.checkSdkStatus();
                                PrivacyChecker.reportResult(3, complianceError, traceId);
                                if (complianceError != null) {
                                    Logger2.log(3, "w", "SSV report request blocked: Compliance check failed - " + complianceError.errorMsg);
                                } else {
                                    ReportParams callbackParams = new ReportParams();
                                    callbackParams.put("mediation_id", mediationId);
                                    String placementId = ext != null ? ext.optString("placement_id") : "";
                                    if (!TextUtils.isEmpty(placementId)) {
                                        callbackParams.put("placement_id", placementId);
                                    }
                                    String adnRequestId = ext != null ? ext.optString("adn_request_id") : "";
                                    if (!TextUtils.isEmpty(adnRequestId)) {
                                        callbackParams.put("adn_request_id", adnRequestId);
                                    }
                                    if (!TextUtils.isEmpty(traceId)) {
                                        callbackParams.put("trace_id", traceId);
                                    }

                                    // Event 1180504 is reported before the request is sent, and
                                    // ReportCallback receives the same params for the outcome.
                                    ReportSender.report(1180504, null, null, callbackParams);

                                    // The JSON is sent as UTF-8 bytes to rewardCallbackUrl, so
                                    // SdkUrls must already have built its URLs.
                                    RequestBody2 requestBody2 = new RequestBody2(SdkUrls.rewardCallbackUrl, data.getBytes(Charset.forName("UTF-8")));
                                    RequestDispatcher.instance.send(requestBody2, 1, new ReportCallback(callbackParams));
                                }
                            }
                        }
                        // Event 1180004 is reported whenever extra info exists, whatever the SSV
                        // outcome.
                        AdReporter.report(1180004, reportParams);
                    }
                }

                // transId comes from the event's default param, and rewardAction is added only
                // when param 1 holds it. The app is notified even when the adapter is null.
                HashMap rewardInfo = new HashMap<>();
                rewardInfo.put("transId", event.getParam(String.class));
                Integer rewardAction = event.getParam(1, Integer.class);
                if (rewardAction != null) {
                    rewardInfo.put("rewardAction", rewardAction);
                }
                listener2.onReward(winnerTanAd, rewardInfo);
                break;
            }

            case 107: {
                onAdnLoadFailed(event, adapter);
                break;
            }

            case 110: { // 展示失败
                AdError adError;
                // The message is built from the parts present. Code 3 with "x" gives "3:x", code
                // alone gives "3", message alone gives the message, and neither gives a null
                // message. The error code is always 7000.
                Integer code = event.getParam(1, Integer.class);
                String msg = event.getParam(2, String.class);

                boolean noCode = code == null;
                boolean noMsg = msg == null || msg.isEmpty();

                if (noCode && noMsg) {
                    adError = AdErrors.create(7000, null);
                } else {
                    String codeStr = noCode ? "" : String.valueOf(code);
                    String finalMsg = noMsg ? codeStr : (codeStr.isEmpty() ? msg : codeStr + ":" + msg);
                    adError = AdErrors.create(7000, finalMsg);
                }

                TanAd tanAd = winnerTanAd;
                if (tanAd == null) {
                    tanAd = new TanAd.NoAd(TanAdFormat.REWARDED, mediationId);
                }
                reportShowFailed(tanAd, adError);
                break;
            }

        }
    }

    @Override
    public void onReset() {
        // A reset during a show that was never displayed still reports how long it ran.
        reportPlayDuration();
    }

    public void reportPlayDuration() {
        if (showing && !displayed && winnerInfo != null) {
            // 广告已开始展示但未回调 displayed，上报播放时长
            long playDuration = showStartTime > 0 ? System.currentTimeMillis() - showStartTime : 0;
            AdReporter.reportPlayDuration(winnerInfo, playDuration);

            // Clearing the state means close and reset together report at most once per show.
            showing = false;
            displayed = false;
            showStartTime = 0L;
        }
    }

    public void notifyNoAd() {
        TanAd noAd = new TanAd.NoAd(TanAdFormat.REWARDED, mediationId);
        // Error 1002 with a NoAd placeholder, since no winner exists.
        AdError error = AdErrors.create(1002, null);
        listener2.onAdLoadFailed(noAd, error);
    }

    public void notifyNoAdAsync() {
        // Posted to the handler, so the app hears the failure later rather than inside the
        // caller's stack.
        HandlerUtil.getHandler().post(this::notifyNoAd);
    }

    @Override
    public void notifyAdResult(IBaseAdnAd winner, TanAd tanAd, AdError error) {
        winnerAd = (BaseRewardAd) winner;
        winnerTanAd = tanAd;
        if (error != null) {
            listener2.onAdLoadFailed(tanAd, error);
        } else {
            // A success with no winner adapter is reported to the app as AD_EMPTY rather than as
            // loaded.
            winnerInfo = winnerConfig;
            if (winnerAd != null) {
                listener2.onAdLoaded(tanAd);
            } else {
                listener2.onAdLoadFailed(tanAd, AdErrors.AD_EMPTY);
            }
        }
    }

    @Override
    public void onShowFailed(TanAd ad, AdError error) {
        // A failed show disarms the timer that showWinnerAd armed.
        timeoutArmed = false;
        HandlerUtil.getHandler().removeCallbacks(timeoutRunnable);

        listener2.onAdShowFailed(ad, error);
    }

    @Override
    public String getAdScene() {
        return "REWARD_VIDEO";
    }

    @Override
    public int getAdnType() {
        return 1180203;
    }

    public void showWinnerAsync() {
        HandlerUtil.runOnUiThread(this::showWinnerAd);
    }

    public void showWinnerAsync(Activity activity) {
        HandlerUtil.runOnUiThread(() -> showWinnerAd(activity));
    }

    public void showWinnerAd() {
        // With no winner, it synthesizes a show-failure event 110 with code 7000, logs and
        // dispatches it, then reports the failure; the Activity overload uses 7001.
        if (winnerAd == null) {
            String errMsg = "Winner adapter is null";
            AdEvent event = new AdEvent(110, null, 7000, errMsg);
            logEvent(event, null, mediationId);
            dispatchEvent(event, null);
            TanAd tanAd = winnerTanAd;
            if (tanAd == null) {
                tanAd = new TanAd.NoAd(TanAdFormat.REWARDED, mediationId);
            }
            reportShowFailed(tanAd, AdErrors.create(7000, errMsg));
            return;
        }

        // The show state is set before showAd, so events raised during showAd already see showing
        // true and a start time.
        showing = true;
        displayed = false;
        showStartTime = System.currentTimeMillis();
        timeoutArmed = true;
        // Removing the runnable before posting keeps a single pending timer when show is called
        // again.
        HandlerUtil.getHandler().removeCallbacks(timeoutRunnable);
        HandlerUtil.getHandler().postDelayed(timeoutRunnable, SHOW_TIMEOUT);

        // The show is reported before the adapter is asked to show.
        reportShow(winnerAd);
        winnerAd.showAd();
    }

    public void showWinnerAd(Activity activity) {
        if (winnerAd == null) {
            String errMsg = "Winner adapter is null";
            AdEvent event = new AdEvent(110, null, 7001, errMsg);
            logEvent(event, null, mediationId);
            dispatchEvent(event, null);
            TanAd tanAd = winnerTanAd;
            if (tanAd == null) {
                tanAd = new TanAd.NoAd(TanAdFormat.REWARDED, mediationId);
            }
            reportShowFailed(tanAd, AdErrors.create(7001, errMsg));
            return;
        }

        showing = true;
        displayed = false;
        showStartTime = System.currentTimeMillis();
        timeoutArmed = true;
        HandlerUtil.getHandler().removeCallbacks(timeoutRunnable);
        HandlerUtil.getHandler().postDelayed(timeoutRunnable, SHOW_TIMEOUT);

        reportShow(winnerAd);
        // The same as the no-argument showWinnerAd, except that the adapter gets the caller's
        // Activity.
        winnerAd.showAd(activity);
    }

}
