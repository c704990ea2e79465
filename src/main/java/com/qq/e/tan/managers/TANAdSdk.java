/*
 * Entry-point singleton that builds global SDK state and runs a start sequence in which only one
 * start is active at a time. init fills GlobalState, syncs privacy flags, starts crash reporting
 * and the runtime loader, then session logging, lifecycle tracking and optional test tools. start
 * must follow init, because it reads the data store and context that init put into GlobalState.
 * start uses startState under stateLock so only a caller finding it 0 runs the privacy check and
 * initializer, while later callers are queued or answered on the main thread. failPendingStarts
 * and reportStartFailure reset state, notify queued listeners and send a failure event when a
 * start fails.
 */
package com.qq.e.tan.managers;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.qq.e.tan.common.ActivityLifecycleTracker;
import com.qq.e.tan.common.ContextInitializer;
import com.qq.e.tan.common.ContextStore;
import com.qq.e.tan.common.DeviceInfoUtil;
import com.qq.e.tan.common.DirNames;
import com.qq.e.tan.common.HandlerUtil;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.config.ConfigData;
import com.qq.e.tan.config.ConfigLoader;
import com.qq.e.tan.config.MediationManager;
import com.qq.e.tan.info.AppInfo;
import com.qq.e.tan.info.DeviceScreenInfo;
import com.qq.e.tan.init.GlobalState;
import com.qq.e.tan.init.GlobalsHolder;
import com.qq.e.tan.init.SdkHolder;
import com.qq.e.tan.init.StartFailBroadcast;
import com.qq.e.tan.mediation.AdReporter;
import com.qq.e.tan.privacy.PrivacyChecker;
import com.qq.e.tan.privacy.PrivacyCheckerHolder;
import com.qq.e.tan.privacy.PrivacyStatus;
import com.qq.e.tan.privacy.PrivacyStatusHolder;
import com.qq.e.tan.privacy.PrivacyStore;
import com.qq.e.tan.report.ReportEvent;
import com.qq.e.tan.report.ReportParams;
import com.qq.e.tan.report.ReportSender;
import com.qq.e.tan.request.JsonBuilder;
import com.qq.e.tan.runtime.CrashReporter;
import com.qq.e.tan.runtime.SdkInitializer;
import com.qq.e.tan.sessionlog.SessionLogger;
import com.qq.e.tan.shake.ShakeDetector;
import com.qq.e.tan.util.AdError;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TANAdSdk {

    /**
     * Application context stored by init; null until init runs.
     */
    public Context context;
    public String appId;
    
    // 0 = not started, 1 = starting, 2 = started
    public volatile int startState = 0;
    /**
     * Guards startState, both pending lists, adnInitDone and initializedAdns; callbacks are always
     * posted after the lock is released.
     */
    public final Object stateLock = new Object();
    /**
     * Start listeners that arrive while a start is running; failPendingStarts empties it and
     * notifies each listener of the failure.
     */
    public final ArrayList pendingStartListeners = new ArrayList();
    
    // ADN init callback queue: stores OnAdnInitListener when SDK is starting or initializing ADN
    public final ArrayList pendingInitListeners = new ArrayList();
    
    // Track if ADN init has been completed in current SDK session
    public boolean adnInitDone = false;
    
    // Initialized ADN names from the last SDK init session
    public ArrayList initializedAdns = new ArrayList();
    
    // Track SDK start time
    public long startTimeMillis;
    
    // Start dispatcher for handling SDK start result dispatch
    public final com.qq.e.tan.init.StartDispatcher starter = new com.qq.e.tan.init.StartDispatcher();

    
    public Context getContext() {
        return this.context;
    }

    public static TANAdSdk getInstance() {
        return SdkHolder.sdk;
    }

    public static String getSdkVersion() {
        return "1.7.0";
    }
    
    /**
     * Keeps the application context, not the caller's, so a passed Activity is not retained.
     * GlobalState is filled first because later steps read its config and cache.
     */
    public void init(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        GlobalState state = GlobalsHolder.state;
        // All four fields are set under the state's monitor, so code that also locks it sees them
        // together; the cache needs the device info read just before it.
        synchronized (state) {
            state.context = context.getApplicationContext();
            String deviceInfo = DeviceInfoUtil.read(context);
            state.cache = new AppInfo(appId, context, deviceInfo);
            state.dataStore = new DeviceScreenInfo(state.context);
            state.config = new ConfigLoader(state.context).data;
        }
        if (JsonBuilder.cachedParams != null) {
            Logger2.log(1, "d", "CommonServerRequestParams warmed up successfully");
        }
        PrivacyStatus status = PrivacyStatusHolder.status;
        // The initialized flag makes the privacy sync run once per process, so later init calls
        // keep the values already synced.
        if (!status.initialized) {
            status.initialized = true;
            status.personalAdStatus = PrivacyStatus.syncStatus("privacy_age_restricted_user", status.personalAdStatus);
            status.dataSharingStatus = PrivacyStatus.syncStatus("privacy_do_not_sell", status.dataSharingStatus);
            status.thirdPartyStatus = PrivacyStatus.syncStatus("privacy_user_consent", status.thirdPartyStatus);
        }
        ContextInitializer.initialize(context);
        CrashReporter crashReporter = CrashReporter.getInstance();
        try {
            // Mode 0 is MODE_PRIVATE; any throwable from creating the directory or constructing
            // the loader is caught, so init always goes on to session logging.
            crashReporter.cacheFile = context.getDir(DirNames.resolve("e_qq_com_dog"), 0);
            // Startup arguments handed to the runtime loader
            Object[] args = new Object[7];
            args[0] = state.context;
            args[1] = "1.7.0";
            args[2] = 0;
            String stateAppId = state.cache.appId;
            String absolutePath = crashReporter.cacheFile.getAbsolutePath();
            args[3] = Boolean.TRUE;
            args[4] = stateAppId;
            args[5] = absolutePath;
            args[6] = "{}";
            new SdkInitializer(args);
            // Code 1 with no throwable records loader success; the catch records code 0 with the
            // throwable.
            CrashReporter.reportCrash(1, null);
        } catch (Throwable t) {
            CrashReporter.reportCrash(0, t);
        }
        SessionLogger.getInstance().init(context);
        ConfigData config = GlobalsHolder.state.config;
        // Remote config is applied only when ConfigLoader produced data.
        if (config != null) {
            ConfigLoader.apply(config.content);
        }
        registerLifecycleCallbacks(context);
        ContextStore.instance.attach(this.context);
        com.qq.e.tan.config.MediationManager.prepare();
        // appContext is set before the test-mode check, which lets setTestMode control the shake
        // detector from now on.
        com.qq.e.tan.config.MediationManager.appContext = context.getApplicationContext();
        if (com.qq.e.tan.config.MediationManager.testModeEnabled) {
            com.qq.e.tan.shake.ShakeDetector.getInstance().start();
        }
        try {
            // The assistant is optional and loaded by name; if it is absent or fails, the error is
            // logged and init ends normally.
            Class<?> assistantClass = Class.forName("com.qq.e.tan.assistant.AssistantManager");
            Object assistant = assistantClass.getMethod("getInstance").invoke(null);
            assistantClass.getMethod("init", Context.class).invoke(assistant, context);
        } catch (Throwable t) {
            Logger2.log(3, "TANAdSdk", "tryInitAssistant failed" + t);
        }
    }
    
    public void start(OnStartListener listener) {
        start(listener, null);
    }
    
    /**
     * Runs the start only when startState is 0; otherwise answers from or queues behind the
     * current start, and never runs a second privacy check at the same time.
     */
    public void start(OnStartListener listener, OnAdnInitListener onInitListener) {
        boolean isAlreadyStarted = false;
        boolean isStarting = false;
        ArrayList adnsToNotify = null;
        
        synchronized (stateLock) {
            // Already started: success is posted to the start listener, and the init listener gets
            // the recorded networks or waits in the queue if network init is not done.
            if (startState == 2) {
                isAlreadyStarted = true;
                Logger2.log(3, "TANAdSdk", "SDK already started, callback success directly");
                // If ADN init already done, prepare to notify the listener directly
                if (onInitListener != null) {
                    if (adnInitDone) {
                        adnsToNotify = new ArrayList(initializedAdns);
                    } else {
                        pendingInitListeners.add(onInitListener);
                    }
                }
            } else if (startState == 1) {
                // Starting: the start listener waits for the running start; the init listener is
                // queued unless network init has already finished.
                isStarting = true;
                Logger2.log(3, "TANAdSdk", "SDK is starting, add listener to pending queue");
                if (listener != null) {
                    pendingStartListeners.add(listener);
                }
                // Queue onInitListener if SDK is starting
                if (onInitListener != null) {
                    if (adnInitDone) {
                        adnsToNotify = new ArrayList(initializedAdns);
                    } else {
                        pendingInitListeners.add(onInitListener);
                    }
                }
            } else {
                // Claiming the start resets network-init tracking, so queued listeners and network
                // names from an earlier failed session are not reused.
                startState = 1;
                adnInitDone = false;
                initializedAdns = new ArrayList();
                pendingInitListeners.clear();
            }
        }
        
        // Callbacks are posted to the main thread outside the lock, so a listener that calls start
        // again cannot deadlock on stateLock.
        if (isAlreadyStarted) {
            if (listener != null) {
                HandlerUtil.runOnMain(new com.qq.e.tan.init.StartNotifier(listener));
            }
            // Call ADN init callback if SDK already started and ADN init done
            if (onInitListener != null && adnsToNotify != null) {
                HandlerUtil.runOnMain(new com.qq.e.tan.init.AdnInitNotifier(onInitListener, adnsToNotify));
            }
            return;
        }
        if (isStarting) {
            if (onInitListener != null && adnsToNotify != null) {
                HandlerUtil.runOnMain(new com.qq.e.tan.init.AdnInitNotifier(onInitListener, adnsToNotify));
            }
            return;
        }
        
        // Record start time and start SDK initialization
        startTimeMillis = System.currentTimeMillis();
        // Records timing and the first listener before the privacy check, since reportStartFailure
        // computes duration from startTimeMillis.
        starter.listener = listener;
        GlobalState state = GlobalsHolder.state;
        DeviceScreenInfo dataStore = state.dataStore;
        dataStore.refresh();
        Context context = state.context;
        PrivacyChecker checker = PrivacyCheckerHolder.checker;
        com.qq.e.tan.init.SdkInitializer sdkInitializer = new com.qq.e.tan.init.SdkInitializer(this, onInitListener, context);
        PrivacyStore store = checker.store;
        // Preferences are opened lazily on the first start, then reloaded on every start so a
        // changed consent is seen.
        if (store.prefs == null) {
            store.prefs = PreferenceManager.getDefaultSharedPreferences(state.context);
        }
        store.loadFromPrefs();
        // A null result means privacy passed; the result is reported either way, tagged 2.
        AdError checkPrivacy = checker.checkPrivacy();
        PrivacyChecker.reportResult(2, checkPrivacy, null);
        if (checkPrivacy == null) {
            // On success a later privacy recheck is scheduled before the initializer continues; on
            // failure the initializer receives the privacy error.
            checker.scheduleRecheck();
            sdkInitializer.onStartComplete();
        } else {
            sdkInitializer.onStartFailed(checkPrivacy);
        }
    }
    
    /**
     * Returns the SDK to not started so a later start can retry; queued start listeners are copied
     * under the lock and failed on the main thread, while queued init listeners are dropped
     * without a callback.
     */
    public static void failPendingStarts(TANAdSdk sdk, AdError AdError) {
        ArrayList pendingListeners;
        synchronized (sdk.stateLock) {
            sdk.startState = 0;
            pendingListeners = new ArrayList(sdk.pendingStartListeners);
            sdk.pendingStartListeners.clear();
            sdk.adnInitDone = false;
            sdk.initializedAdns = new ArrayList();
            sdk.pendingInitListeners.clear();
        }
        if (!pendingListeners.isEmpty()) {
            HandlerUtil.runOnMain(new StartFailBroadcast(pendingListeners, AdError));
        }
    }
    
    /**
     * Duration runs from the recorded start; if start never ran, startTimeMillis is 0 and the
     * duration equals the current time.
     */
    public static void reportStartFailure(TANAdSdk sdk, AdError AdError) {
        long endTimeMillis = System.currentTimeMillis();
        long duration = endTimeMillis - sdk.startTimeMillis;
        
        Logger2.log(3, "TANAdSdk", "SDK start failed, start: " + sdk.startTimeMillis +
                   ", end: " + endTimeMillis +
                   ", duration: " + duration + "ms" +
                   ", errorCode: " + AdError.errorCode +
                   ", errorMsg: " + AdError.errorMsg);
        
        JSONObject extJson = new JSONObject();
        String ot = AdError.errorMsg;
        // "ot" is added only for a non-empty message; an empty JSON object is sent as a null ext,
        // e.g. an error with message "" reports only its error_code.
        if (!TextUtils.isEmpty(ot)) {
            try {
                extJson.putOpt("ot", ot);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ReportEvent event = new ReportEvent(1180509);
        event.put("ext", extJson.length() <= 0 ? null : extJson);
        event.put("error_code", Integer.valueOf(AdError.errorCode));
        ReportSender.send(event, false);
    }
    
    /**
     * Only an Application context can register; otherwise nothing happens.
     */
    public static void registerLifecycleCallbacks(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof Application) {
            Application application = (Application) applicationContext;
            // Double-checked creation under the class lock makes concurrent callers share one
            // tracker.
            if (ActivityLifecycleTracker.instance == null) {
                synchronized (ActivityLifecycleTracker.class) {
                    if (ActivityLifecycleTracker.instance == null) {
                        ActivityLifecycleTracker.instance = new ActivityLifecycleTracker();
                    }
                }
            }
            ActivityLifecycleTracker tracker = ActivityLifecycleTracker.instance;
            // Unregistering first keeps repeated init calls from registering the same tracker
            // twice.
            application.unregisterActivityLifecycleCallbacks(tracker);
            application.registerActivityLifecycleCallbacks(tracker);
        }
    }
    
    public static boolean isTestModeEnabled() {
        return MediationManager.testModeEnabled;
    }
    
    public static void setTestMode(boolean z) {
        // Enabling when already on returns with no logs; disabling always runs.
        if (isTestModeEnabled() && z) {
            return;
        }
        MediationManager.testModeEnabled = z;
        Logger2.log(3, "e", "========================================");
        Logger2.log(3, "e", "Test mode " + (z ? "ENABLED" : "DISABLED"));
        Logger2.log(3, "e", "========================================");
        // The shake detector is touched only after init has set appContext; before that only the
        // flag changes, and init starts the detector later if the flag is set.
        if (MediationManager.appContext != null) {
            if (z) {
                ShakeDetector detector = ShakeDetector.getInstance();
                detector.start();
            } else {
                ShakeDetector detector = ShakeDetector.getInstance();
                detector.stop();
            }
        }
    }
    
    public static void uploadAttributionInfo(String str) {
        ConcurrentHashMap extraInfoMap = AdReporter.extraInfos;
        // A null or empty string sends nothing.
        if (!TextUtils.isEmpty(str)) {
            AdReporter.reportEvent(1180007, new ReportParams().put("info", str));
        }
    }

    /**
     * Get the application ID passed during initialization.
     *
     * @return The application ID, or null if SDK hasn't been initialized
     */
    public String getAppId() {
        return appId;
    }
}
