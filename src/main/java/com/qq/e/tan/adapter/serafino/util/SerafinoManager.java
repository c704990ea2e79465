package com.qq.e.tan.adapter.serafino.util;

import android.content.Context;
import android.util.Log;

import com.adsurge.adn.ads.AdSurgeAdError;
import com.adsurge.adn.ads.AdSurgePrivacyConfiguration;
import com.adsurge.adn.managers.AdSurgeAdSdk;
import com.adsurge.adn.managers.AdSurgeAdSdkInitConfig;
import com.adsurge.adn.managers.OnStartListener;
import com.qq.e.tan.adapter.util.BaseInitManager;
import com.qq.e.tan.adapter.util.CompliancePrinter;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.api.TANPrivacyConfiguration;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class SerafinoManager extends BaseInitManager {

    private static final String TAG = "SerafinoManager";
    private volatile static SerafinoManager sInstance = null;

    private static final ThreadLocal<Long> sRemainingTimeoutMs = new ThreadLocal<>();
    
    // Default timeout for getBidderToken calls (in milliseconds)
    private static final long DEFAULT_TOKEN_TIMEOUT_MS = 1000L;
    
    // Cache related variables 
    private static volatile String sCachedBidderToken = null;
    private static volatile long sTokenCacheTime = 0L;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, computed in int and well within range before widening to
     * long.
     */
    private static final long TOKEN_CACHE_DURATION = 30 * 60 * 1000; // 30 minutes
    
    private static final Object sTokenLock = new Object();



    /**
     * Double-checked locking; sInstance is volatile so threads that skip the lock see a fully
     * constructed instance.
     */
    public static SerafinoManager getInstance() {
        if (sInstance == null) {
            synchronized (SerafinoManager.class) {
                if (sInstance == null) {
                    sInstance = new SerafinoManager();
                }
            }
        }
        return sInstance;
    }

    private SerafinoManager(){

    }

    @Override
    protected String getLogTag() {
        return TAG;
    }


    @Override
    public synchronized void init(Context context, String appID, String appSecret) {
        // init is synchronized, so these checks and the start of initialization run for one caller
        // at a time.
        if (shouldSkipInitialization()) {
            return;
        }

        if (checkContextWithErrorCallback(context)) {
            return;
        }

        performInitialization(context, appID);
    }


    /**
     * Returns the part of timeoutMs left after waiting for initialization, or -1 if it failed,
     * never started, or did not finish in time. When already INIT_SUCCESS, almost the whole budget
     * comes back.
     */
    public long waitForInitialization(long timeoutMs) {
        // Record start time
        long startTime = System.currentTimeMillis();

        // If already initialized or currently initializing, use intelligent wait
        boolean initSuccess = switch (mInitStatus) {
            case INIT_SUCCESS -> true;
            case INITIALIZING -> waitForInitializationComplete(timeoutMs);
            default -> false;
        };

        // Calculate remaining timeout for subsequent network requests
        if (initSuccess) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            // Clamped at zero: with a 1000 ms budget and 1200 ms spent, 0 is returned rather than
            // -200, so 0 means initialized with no time left and only -1 means failure.
            long remainingTimeout = Math.max(0, timeoutMs - elapsedTime);
            Log.i(TAG, "Initialization completed, elapsed: " + elapsedTime + "ms, remaining: " + remainingTimeout + "ms");
            return remainingTimeout;
        }

        Log.i(TAG, "Initialization failed or timed out");
        return -1;
    }

    /**
     * Wait for the initialization process of this ad network to complete.
     *
     * @param timeoutMs maximum waiting time in milliseconds
     * @return whether initialization was successful
     */
    private boolean waitForInitializationComplete(long timeoutMs) {
        // Create CountDownLatch for synchronization
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean initialized = new AtomicBoolean(false);

        // Create temporary callback that will be called when initialization completes
        OverseaLoadAdUtil.InitCallBack tempCallback = new OverseaLoadAdUtil.InitCallBack() {
            @Override
            public void onInitSuccess() {
                initialized.set(true);
                latch.countDown(); // Signal completion
            }

            @Override
            public void onInitFail(int code, String message) {
                initialized.set(false);
                latch.countDown(); // Signal completion
            }
        };

        // Check again if we're still initializing
        if (mInitStatus.equals(OverseaLoadAdUtil.InitStatus.INITIALIZING)) {
            // Register temp callback to be notified when initialization completes
            registerInitCallback(tempCallback);

            try {
                // Wait for initialization to complete or timeout
                boolean completed = latch.await(timeoutMs, TimeUnit.MILLISECONDS);

                if (!completed) {
                    return false; // Timeout, initialization failed
                }

                // Return initialization result
                return initialized.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            } finally {
                // Clean up the temporary callback
                mCallBackList.remove(tempCallback);
            }
        }

        // Not in initializing state:
        // Return success if SDK was already initialized, otherwise failure
        return mInitStatus.equals(OverseaLoadAdUtil.InitStatus.INIT_SUCCESS);
    }

    /**
     * Perform initialization for this ad network.
     *
     * @param appID the network-specific application ID
     */
    private void performInitialization(Context context, String appID) {
        // Set before calling the SDK so that waitForInitialization calls arriving meanwhile wait
        // on a callback instead of failing at once.
        mInitStatus = OverseaLoadAdUtil.InitStatus.INITIALIZING;

        Log.i(TAG, "Initializing SDK with app id: " + appID);

        // Handle COPPA/privacy settings before initialization
        TANPrivacyConfiguration.TriStatePrivacyStatus ageRestrictedUser = TANPrivacyConfiguration.getUserConsentState();
        // Each privacy state is forwarded only when explicitly TRUE or FALSE; UNSET keeps the SDK
        // default, which printComplianceSettings reports as NOT SET.
        if (ageRestrictedUser != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            AdSurgePrivacyConfiguration.setUserConsent(ageRestrictedUser == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE);
        }

        TANPrivacyConfiguration.TriStatePrivacyStatus doNotSell = TANPrivacyConfiguration.getDoNotSellState();
        if(doNotSell != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            AdSurgePrivacyConfiguration.setDoNotSell(doNotSell == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE);
        }

        TANPrivacyConfiguration.TriStatePrivacyStatus userConsent = TANPrivacyConfiguration.getAgeRestrictedUserState();
        if(userConsent != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            AdSurgePrivacyConfiguration.setAgeRestrictedUser(userConsent == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE);
        }

        // Print current COPPA/privacy settings for debugging
        printComplianceSettings("AdSurge");

        AdSurgeAdSdkInitConfig initConfig = new AdSurgeAdSdkInitConfig.Builder()
                .setContext(context)
                .setAppId(appID)
                .build();

        // Initialize AdSurge SDK
        AdSurgeAdSdk.getInstance().init(initConfig, new OnStartListener() {

            @Override
            public void onStartComplete() {
                // SDK initialized successfully
                Log.i(TAG, "SDK initialized successfully");
                // Status is set before the token preload and before notifyCallbacks, so waiters
                // and getBidderToken calls woken by the notification already see INIT_SUCCESS.
                mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_SUCCESS;

                // Proactively fetch and cache bidder token asynchronously for faster ad loading
                fetchAndCacheBidderToken();

                // Notify all waiting callbacks
                notifyCallbacks(true, 0, null);

            }

            @Override
            public void onStartFailed(AdSurgeAdError adSurgeAdError) {
                // SDK failed to initialize
                int errorCode = adSurgeAdError.getErrorCode();
                String errorMessage = adSurgeAdError.getErrorMsg();
                Log.e(TAG, " SDK failed to initialize with code: " + errorCode + " and message: " + errorMessage);
                mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_FAIL;

                // Notify all waiting callbacks
                notifyCallbacks(false, adSurgeAdError.getErrorCode(), adSurgeAdError.getErrorMsg());
            }
        });
    }

    private static void fetchAndCacheBidderToken() {
        Log.i(TAG, "Async preload bidder token...");
        try {
            AdSurgeAdSdk.getInstance().getBidderToken(new AdSurgeAdSdk.BidderTokenCallback() {
                @Override
                public void onSuccess(String token) {
                    // Token and timestamp are written together under sTokenLock so the cache check
                    // in getBidderToken never pairs a new token with an old time.
                    synchronized (sTokenLock) {
                        sCachedBidderToken = token;
                        sTokenCacheTime = System.currentTimeMillis();
                    }
                    Log.i(TAG, "Bidder token preload and cached successfully");
                }

                @Override
                public void onFailure(AdSurgeAdError error) {
                    Log.e(TAG, "Failed to preload bidder token: " + error);
                    synchronized (sTokenLock) {
                        // A failed preload empties the cache; a cache time of 0 is what
                        // isTokenCacheValid treats as no token.
                        sCachedBidderToken = null;
                        sTokenCacheTime = 0L;
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "getBidderToken error for preload", e);
        }
    }

    private static String fetchAndCacheBidderTokenSync(long timeoutMs) {
        Log.i(TAG, "Sync bidder token with timeout: " + timeoutMs + "ms");
        
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<String> resultToken = new AtomicReference<>(null);
        
        // Async call with CountDownLatch for synchronous behavior
        try {
            AdSurgeAdSdk.getInstance().getBidderToken(new AdSurgeAdSdk.BidderTokenCallback() {
                @Override
                public void onSuccess(String token) {
                    // The token is stored before countDown so the waiting thread sees it once
                    // await returns.
                    resultToken.set(token);
                    synchronized (sTokenLock) {
                        sCachedBidderToken = token;
                        sTokenCacheTime = System.currentTimeMillis();
                    }
                    Log.i(TAG, "Bidder token cached successfully");
                    latch.countDown();
                }

                @Override
                public void onFailure(AdSurgeAdError error) {
                    Log.e(TAG, "Failed to get bidder token: " + error);
                    // On failure the cached token is left as it was, unlike the preload path,
                    // which clears it.
                    resultToken.set(null);
                    latch.countDown();
                }
            });

            // Wait for completion or timeout
            boolean completed = latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            // On timeout null is returned, but the callback can still arrive later and fill the
            // cache for the next call.
            if (!completed) {
                Log.i(TAG, "getBidderToken timeout after " + timeoutMs + "ms for s2s_fetch");
            }
            
        } catch (Exception e) {
            // Any exception from the SDK call or an interrupt during await ends here, and whatever
            // resultToken holds, usually null, is returned.
            Log.e(TAG, "getBidderToken error for s2s_fetch", e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
        
        return resultToken.get();
    }

    /**
     * Get bidder token for bidding purposes with timeout control
     * 
     * Strategy:
     * 1. Check cache first (valid tokens)
     * 2. If no cache, fetch synchronously with timeout
     * 3. Return null if timeout (no fallback to background fetch)
     * 
     * @param context App context 
     * @param timeoutMs Timeout in milliseconds for token fetch
     * @return Bidder token string or null if timeout/failure
     */
    @SuppressWarnings("unused")
    public static String getBidderToken(Context context, long timeoutMs) {
        // Check cache first for valid tokens
        synchronized (sTokenLock) {
            // A cache hit skips the initialization check, so a token cached within the last 30
            // minutes is returned whatever the current status.
            if (sCachedBidderToken != null && isTokenCacheValid()) {
                Log.i(TAG, "Returning valid cached bidder token");
                return sCachedBidderToken;
            }
        }
        
        // Check if SDK is properly initialized
        SerafinoManager manager = getInstance();
        // Without a successful initialization no fetch is tried, so callers get null at once
        // instead of waiting out the timeout.
        if (!manager.mInitStatus.equals(OverseaLoadAdUtil.InitStatus.INIT_SUCCESS)) {
            Log.i(TAG, "SDK not initialized, current status: " + manager.mInitStatus + ", cannot get bidder token");
            return null;
        }
        
        // Ensure timeout is positive
        if (timeoutMs <= 0) {
            // Zero or negative means use the 1000 ms default, not skip waiting.
            timeoutMs = DEFAULT_TOKEN_TIMEOUT_MS;
        }
        
        // Log cache miss reason
        if (sCachedBidderToken != null) {
            Log.i(TAG, "Cached token expired, fetching new bidder token synchronously with timeout: " + timeoutMs + "ms");
        } else {
            Log.i(TAG, "No cached token, fetching bidder token synchronously with timeout: " + timeoutMs + "ms");
        }
        
        return fetchAndCacheBidderTokenSync(timeoutMs);
    }

    /**
     * Check if the cached token is still valid based on cache duration
     * @return true if cached token is still valid
     */
    private static boolean isTokenCacheValid() {
        // 0 marks an empty or cleared cache.
        if (sTokenCacheTime == 0L) {
            return false;
        }
        
        long currentTime = System.currentTimeMillis();
        // Age must be strictly below 1,800,000 ms: cached 1,799,999 ms ago is valid, 1,800,000 ms
        // ago is expired.
        boolean isValid = (currentTime - sTokenCacheTime) < TOKEN_CACHE_DURATION;

        if (!isValid) {
            Log.i(TAG, "Token cache expired, age: " + (currentTime - sTokenCacheTime) + "ms");
        }
        
        return isValid;
    }
    
    /**
     * Get AdSurge SDK version
     * 
     * @return SDK version string
     */
    public static String getSDKVersion() {
        return AdSurgeAdSdk.getSdkVersion();
    }

    /**
     * Print current AdSurge compliance settings for debugging
     * Shows ADN compliance settings that were applied from TANPrivacyConfiguration
     *
     * @param sdkName The SDK name for logging (e.g., "AdSurge")
     */
    @Override
    public void printComplianceSettings(String sdkName) {
        CompliancePrinter.ComplianceSettings settings = new CompliancePrinter.ComplianceSettings();

        // ADN Age Restriction Setting
        TANPrivacyConfiguration.TriStatePrivacyStatus ageSetting = TANPrivacyConfiguration.getAgeRestrictedUserState();
        // The non-UNSET branches read the value back from AdSurgePrivacyConfiguration, so the log
        // shows what the SDK holds.
        if (ageSetting == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            settings.setAdnAgeRestrictionSetting(sdkName + ": NOT SET - using AdSurge default");
        } else {
            settings.setAdnAgeRestrictionSetting(sdkName + ": AdSurgePrivacyConfiguration.setAgeRestrictedUser(" +
                    AdSurgePrivacyConfiguration.isAgeRestrictedUser() + ")");
        }

        // ADN DoNotSell Setting
        TANPrivacyConfiguration.TriStatePrivacyStatus dnsSetting = TANPrivacyConfiguration.getDoNotSellState();
        if (dnsSetting == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            settings.setAdnDoNotSellSetting(sdkName + ": NOT SET - using AdSurge default");
        } else {
            settings.setAdnDoNotSellSetting(sdkName + ": AdSurgePrivacyConfiguration.setDoNotSell(" +
                    AdSurgePrivacyConfiguration.isDoNotSell() + ")");
        }

        // ADN UserConsent Setting
        TANPrivacyConfiguration.TriStatePrivacyStatus consentSetting = TANPrivacyConfiguration.getUserConsentState();
        if (consentSetting == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            settings.setAdnUserConsentSetting(sdkName + ": NOT SET - using AdSurge default");
        } else {
            settings.setAdnUserConsentSetting(sdkName + ": AdSurgePrivacyConfiguration.setUserConsent(" +
                    AdSurgePrivacyConfiguration.hasUserConsent() + ")");
        }

        CompliancePrinter.printComplianceSettings(sdkName, settings);
    }

}
