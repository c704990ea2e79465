/*
 * Loads and shows an interstitial ad on top of a mediation loader base class. createAdapter builds
 * a network adapter by reflection, loadAdapter or loadAdapterWithPayload starts its load, and
 * every adapter event then flows through handleAdEvent into reporting and the
 * InterstitialListenerProxy. notifyAdResult stores the winning adapter and ad, which showAdAsync
 * later shows on the main thread. Showing records a start time and arms a two-minute timeout flag;
 * close, show failure and reset clear or consume that state. A show must follow a load result,
 * since a missing winner is reported as a show failure.
 */
package com.qq.e.tan.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.api.TanAd;
import com.qq.e.tan.api.TanAdFormat;
import com.qq.e.tan.common.AdErrors;
import com.qq.e.tan.common.ClassLoaderUtil;
import com.qq.e.tan.common.HandlerUtil;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.interfaces.AbstractBaseAd;
import com.qq.e.tan.interfaces.BaseInterstitialAd;
import com.qq.e.tan.interfaces.IBaseAdnAd;
import com.qq.e.tan.mediation.AdExtraInfo;
import com.qq.e.tan.mediation.AdReporter;
import com.qq.e.tan.mediation.BaseMediationLoader;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.report.ReportParams;
import com.qq.e.tan.util.AdError;

import java.lang.reflect.Constructor;

public final class InterstitialAdController extends BaseMediationLoader {
    /**
     * Set by notifyAdResult; showWinnerAd reports error 7001 instead of showing while it is null.
     */
    public BaseInterstitialAd winnerAd;
    
    /**
     * Every app-facing callback goes through this proxy, which drops calls when no delegate is
     * set.
     */
    public final InterstitialListenerProxy adListener = new InterstitialListenerProxy();
    
    /**
     * Copied from the base class's winnerConfig in notifyAdResult; reportShowDuration does nothing
     * while it is null.
     */
    public NetworkConfig adResponse;
    
    /**
     * Passed to every listener callback; show failures substitute a NoAd when it is null.
     */
    public TanAd currentAd;
    
    // Clears the armed flag once the show timeout elapses
    public final Runnable timeoutTask = () -> timeoutArmed = false;
    

    /**
     * Set when showWinnerAd starts a show and cleared after a duration report; together with
     * displayed it limits reporting to shows that never reached an impression.
     */
    public boolean showStarted = false;
    

    public boolean displayed = false;
    

    public long showStartTime = 0;
    
    /**
     * Volatile because it is written both by the main-thread timeout task and by show and event
     * handling; true only between a show start and its close, failure or the 120-second timeout.
     */
    public volatile boolean timeoutArmed = false;

    public InterstitialAdController(Context context, String mediationId) {
        super(context, mediationId, TanAdFormat.INTERSTITIAL);
    }

    /**
     * Reports a load failure with error 1002 against a NoAd, since no real ad exists yet.
     */
    public final void reportLoadTimeout() {
        TanAd noAd = new TanAd.NoAd(TanAdFormat.INTERSTITIAL, this.mediationId);
        adListener.onAdLoadFailed(noAd, AdErrors.create(1002, null));
    }

    /**
     * Posts without delay, so the failure reaches the listener on the main thread rather than on
     * the caller's thread.
     */
    public final void scheduleLoadTimeout() {
        Runnable reportLoadTimeout = this::reportLoadTimeout;
        HandlerUtil.mainHandler().post(reportLoadTimeout);
    }

    @Override
    public final void onReset() {
        // A reset counts like a close for duration reporting, so an abandoned show without
        // impression is still reported once.
        reportShowDuration();
    }

    /** Report the duration from showAd() to onClose if no impression was displayed */
    public final void reportShowDuration() {
        // Each guard ends the report: no show started, an impression already happened (event 103),
        // or no winning config to report against.
        if (!showStarted) {
            return;
        }
        if (displayed) {
            return;
        }
        if (adResponse == null) {
            return;
        }

        // Calculate duration: from showAd() to onClose
        long duration = 0;
        // A zero start time reports duration 0; otherwise e.g. a start at 1000 and a close at 4500
        // give 3500 ms.
        if (showStartTime > 0) {
            duration = System.currentTimeMillis() - showStartTime;
        }

        AdReporter.reportShowDuration(adResponse, duration);

        // Reset to avoid duplicate reporting
        showStarted = false;
        displayed = false;
        showStartTime = 0;
    }

    @Override
    public final IBaseAdnAd createAdapter(NetworkConfig NetworkConfig) {
        BaseInterstitialAd baseInterstitialAd;
        try {
            // The adapter class named in the config must extend BaseInterstitialAd and declare a
            // (Context, String, String, String) constructor, which receives appId, placementId and
            // ext in that order.
            Constructor declaredConstructor = ClassLoaderUtil.loadClass(context, NetworkConfig.className, BaseInterstitialAd.class).getDeclaredConstructor(Context.class, String.class, String.class, String.class);
            declaredConstructor.setAccessible(true);
            baseInterstitialAd = (BaseInterstitialAd) declaredConstructor.newInstance(context, NetworkConfig.appId, NetworkConfig.placementId, NetworkConfig.ext);
            // The load config is reported only once construction succeeded; any throwable from
            // loading or construction is reported and turns into a null adapter.
            BaseMediationLoader.reportLoadConfig(NetworkConfig);
        } catch (Throwable th2) {
            reportException(NetworkConfig, th2);
            baseInterstitialAd = null;
        }
        return baseInterstitialAd;
    }

    @Override
    public final void loadAdapter(IBaseAdnAd adnAd, int i10) {
        // The second argument is not used for interstitials.
        BaseInterstitialAd baseInterstitialAd = (BaseInterstitialAd) adnAd;
        loadWinnerAd(baseInterstitialAd);
    }

    @Override
    public final void loadAdapterWithPayload(IBaseAdnAd adnAd, int API_VERSION_CODE, String payload) {
        BaseInterstitialAd baseInterstitialAd = (BaseInterstitialAd) adnAd;
        // The payload must be set before loadAd so the adapter loads from it.
        baseInterstitialAd.setPayload(payload);
        loadWinnerAd(baseInterstitialAd);
    }
    
    public final void loadWinnerAd(BaseInterstitialAd baseInterstitialAd) {
        long jCurrentTimeMillis = System.currentTimeMillis();
        // The listener is bound to this specific adapter and attached before loadAd, so even
        // events fired during the load call are routed with the adapter that sent them.
        baseInterstitialAd.setAdListener(adEvent -> handleAdEvent(baseInterstitialAd, adEvent));
        baseInterstitialAd.setDevCustomInfo(this.devCustomInfo);
        baseInterstitialAd.loadAd();
    }

    public final void handleAdEvent(BaseInterstitialAd baseInterstitialAd, AdEvent adEvent) {
        // Every event is logged and dispatched to the base class before the type-specific handling
        // below, including the types that are otherwise ignored.
        BaseMediationLoader.logEvent(adEvent, baseInterstitialAd, this.mediationId);
        dispatchEvent(adEvent, baseInterstitialAd);
        switch (adEvent.getType()) {
            case 100:
                onAdnLoadSuccess(adEvent, baseInterstitialAd);
                return;
            case 103:
                // Marking the impression here stops the later close from reporting a show
                // duration.
                displayed = true;
                reportImpression(baseInterstitialAd);
                adListener.onAdDisplayed(currentAd);
                return;
            case 105:
                reportClick((AbstractBaseAd) baseInterstitialAd);
                adListener.onAdClicked(currentAd);
                return;
            case 106: {
                // Disarms the timeout and drops any still pending timeout task, so a late task
                // cannot affect a later show.
                timeoutArmed = false;
                Runnable timeoutTask = this.timeoutTask;
                if (timeoutTask == null) {
                    Looper mainLooper = HandlerUtil.mainLooper;
                } else {
                    HandlerUtil.mainHandler().removeCallbacks(timeoutTask);
                }
                if (baseInterstitialAd != null) {
                    int hashCode = baseInterstitialAd.hashCode();
                    // Measured from the base class's showTime and capped at 3600000 ms, so e.g.
                    // 5000000 ms is reported as 3600000.
                    long playDuration = System.currentTimeMillis() - this.showTime;
                    // 1 = completed, 2 = not completed, 3 = completion not supported
                    int playCompleted = 2;
                    // Completed (1) only when the adapter supports completion and the base class
                    // saw it complete; unsupported gives 3 regardless of videoCompleted.
                    if (baseInterstitialAd.supportVideoCompletion()) {
                        if (videoCompleted) {
                            playCompleted = 1;
                        }
                    } else {
                        playCompleted = 3;
                    }
                    // Extra info is keyed by the adapter's hashCode; without it the event is
                    // skipped with only a warning.
                    AdExtraInfo extraInfo = (AdExtraInfo) AdReporter.extraInfos.get(hashCode);
                    if (extraInfo == null) {
                        Logger2.log(1, "w", "reportClick error extraInfo == null");
                    } else {
                        ReportParams params = new ReportParams(extraInfo.json);
                        params.put("play_duration", Math.min(playDuration, 3600000L));
                        params.put("play_completed", playCompleted);
                        AdReporter.reportEvent(1180006, params);
                    }
                }
                // Runs before onAdClosed so the duration is captured at close time; it reports
                // only when no impression came.
                reportShowDuration();
                adListener.onAdClosed(currentAd);
                return;
            }
            case 107:
                onAdnLoadFailed(adEvent, baseInterstitialAd);
                return;
            case 108:
            // Types 108, 109 and unknown types get only the logging and dispatch done above.
            case 109:
            default:
                return;
            // Show failure from the adapter, always mapped to error 7000; e.g. code 5 with "x"
            // gives "5:x", only "x" gives "x", only 5 gives "5", and neither gives a null message.
            case 110:
                Integer errorCode = adEvent.getParam(1, Integer.class);
                String errorMessage = adEvent.getParam(2, String.class);
                AdError AdError;

                if (errorCode == null && (errorMessage == null || errorMessage.isEmpty())) {
                    AdError = AdErrors.create(7000, null);
                } else {
                    String codeStr = (errorCode != null) ? String.valueOf(errorCode) : "";

                    String combinedMessage;
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        combinedMessage = codeStr.isEmpty() ? errorMessage : codeStr + ":" + errorMessage;
                    } else {
                        combinedMessage = codeStr;
                    }
                    AdError = AdErrors.create(7000, combinedMessage);
                }
                TanAd ad = (this.currentAd != null) ? this.currentAd : new TanAd.NoAd(TanAdFormat.INTERSTITIAL, this.mediationId);
                reportShowFailed(ad, AdError);
                return;
        }
    }

    @Override
    public final void notifyAdResult(IBaseAdnAd winnerAd, TanAd nativeAd, AdError AdError) {
        // The winner, ad and config are stored before any callback, even on failure, so later show
        // calls see the result of the latest load.
        BaseInterstitialAd baseInterstitialAd = (BaseInterstitialAd) winnerAd;
        this.winnerAd = baseInterstitialAd;
        this.currentAd = nativeAd;
        this.adResponse = winnerConfig;
        InterstitialListenerProxy AdListener = this.adListener;
        // An explicit error wins over everything; a success with no adapter becomes AD_EMPTY.
        if (AdError != null) {
            AdListener.onAdLoadFailed(nativeAd, AdError);
            return;
        }
        if (baseInterstitialAd == null) {
            AdListener.onAdLoadFailed(nativeAd, AdErrors.AD_EMPTY);
            return;
        }
        AdListener.onAdLoaded(nativeAd);
    }

    @Override
    public final void onShowFailed(TanAd nativeAd, AdError AdError) {
        // Disarms and cancels the show timeout the same way a close does before telling the
        // listener.
        this.timeoutArmed = false;
        Runnable timeoutTask = this.timeoutTask;
        if (timeoutTask == null) {
            Looper mainLooper = HandlerUtil.mainLooper;
        } else {
            HandlerUtil.mainHandler().removeCallbacks(timeoutTask);
        }
        this.adListener.onAdShowFailed(nativeAd, AdError);
    }
    

    public final void showAdAsync(final Activity activity) {
        // Moves the show to the main thread, since showWinnerAd touches the main handler and the
        // adapter shows its UI from there.
        HandlerUtil.runOnMain(() -> showWinnerAd(activity));
    }
    
    public final void showWinnerAd(Activity activity) {
        // Without a winner a synthetic show-failure event (110, code 7001) is logged and
        // dispatched directly instead of going through handleAdEvent, then the failure reaches the
        // listener.
        if (winnerAd == null) {
            String adErrorMsg = "Winner adapter is null";
            AdEvent showFailEvent = new AdEvent(110, null, 7001, adErrorMsg);
            BaseMediationLoader.logEvent(showFailEvent, null, this.mediationId);
            dispatchEvent(showFailEvent, null);
            TanAd adToReport = (this.currentAd != null) ? this.currentAd
                    : new TanAd.NoAd(TanAdFormat.INTERSTITIAL, this.mediationId);
            AdError showErr = AdErrors.create(7001, adErrorMsg);
            reportShowFailed(adToReport, showErr);
            return;
        }

        // Mark the show start for duration reporting
        showStarted = true;
        // displayed is reset so an impression from an earlier show cannot hide this show's
        // duration.
        displayed = false;
        showStartTime = System.currentTimeMillis();

        timeoutArmed = true;
        // Any earlier timeout is removed before reposting, so at most one task is pending; it
        // clears timeoutArmed after 120000 ms (two minutes).
        Runnable pendingTimeout = timeoutTask;
        if (pendingTimeout == null) {
            Looper mainLooper = HandlerUtil.mainLooper;
        } else {
            HandlerUtil.mainHandler().removeCallbacks(pendingTimeout);
        }
        HandlerUtil.mainHandler().postDelayed(timeoutTask, 120000L);

        // The show is reported before the adapter is asked to display.
        BaseMediationLoader.reportShow((IBaseAdnAd) winnerAd);
        winnerAd.showAd(activity);
    }
    
    @Override
    public final int getAdnType() {
        return 1180205;
    }
    
    @Override
    public final String getAdScene() {
        return "INSERTION";
    }
}
