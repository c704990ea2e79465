package com.qq.e.tan.adapter.util;

import android.util.Log;

/**
 * Unified ad logging framework for Android SDK adapters.
 * Provides consistent, structured logging for all ad lifecycle events.
 * 
 * Usage example:
 * <pre>
 * // Initialize at ad loader creation
 * AdapterLogger logger = new AdapterLogger(
 *     adnName,       // e.g., "AdMob", "AppLovin", "Meta"
 *     AdType.BANNER  // or AdType.INTERSTITIAL, AdType.SPLASH, etc.
 * );
 * 
 * // Log ad initialization
 * logger.logInitSuccess();
 * logger.logInitFailed(errorCode, errorMsg);
 * 
 * // Log ad loading
 * logger.logAdLoaded();
 * logger.logAdLoadFailed(errorCode, errorMsg);
 * 
 * // Log ad show events
 * logger.logAdShowStart();
 * logger.logAdShowFailed(errorCode, errorMsg);
 * logger.logAdImpressed();
 * logger.logAdClicked();
 * logger.logAdClosed();
 * 
 * // Log reward events (only for reward video adapters)
 * logger.logRewardEarned();
 * logger.logRewardEarnFailed();
 * </pre>
 */
public class AdapterLogger {
    
    /**
     * Every adapter logs under this one tag; the prefix, not the tag, tells networks and formats
     * apart.
     */
    private static final String TAG = "TAN_Adapter";
    
    /**
     * Ad type enum to categorize different advertisement formats
     */
    public enum AdType {
        /**
         * Display names appear inside the prefix brackets, so REWARD_VIDEO logs as [RewardVideo].
         */
        REWARD_VIDEO("RewardVideo"),
        INTERSTITIAL("Interstitial"),
        BANNER("Banner"),
        SPLASH("Splash"),
        NATIVE("Native");
        
        private final String displayName;
        
        AdType(String displayName) {
            this.displayName = displayName;
        }
        
        public String getDisplayName() {
            return displayName;
        }
    }
    
    /**
     * Event type enum for better log categorization
     */
    public enum EventType {
        /**
         * Display names become the label after the prefix, so LOAD prints as "Load: ".
         */
        INIT("Init"),
        LOAD("Load"),
        SHOW("Show"),
        IMPRESSION("Impression"),
        CLICK("Click"),
        CLOSE("Close"),
        REWARD("Reward"),
        ERROR("Error");
        
        private final String displayName;
        
        EventType(String displayName) {
            this.displayName = displayName;
        }
        
        public String getDisplayName() {
            return displayName;
        }
    }
    
    /**
     * Unified error messages for ad show failures.
     * These standardized messages enable clear error classification across adapters.
     */
    public static final class ShowFailMessage {
        /**
         * Context instance is null when attempting to show ad
         */
        public static final String CONTEXT_IS_NULL = "Context is null";
        
        /**
         * Activity instance is null when attempting to show ad
         */
        public static final String ACTIVITY_IS_NULL = "Activity is null";
        
        /**
         * Ad is no longer valid
         */
        public static final String AD_IS_INVALID = "The ad is invalid";
        
        private ShowFailMessage() {
            // Constants class - prevent instantiation
        }
    }
    
    /**
     * Built once per logger; adType must not be null because the constructor dereferences it.
     * "AdMob" with BANNER gives "[AdMob][Banner] ", trailing space included.
     */
    private final String prefix;
    
    /**
     * Create a logger with ADN name and ad type information.
     * 
     * @param adnName The ADN network name (e.g., "AdMob", "AppLovin", "Meta")
     * @param adType The ad format type
     */
    public AdapterLogger(String adnName, AdType adType) {
        // Format: [ADN][AdType] for maximum clarity
        // Example: "[AdMob][Banner]", "[AppLovin][Interstitial]", "[BigoAds][RewardVideo]"
        this.prefix = "[" + adnName + "][" + adType.getDisplayName() + "] ";
    }
    
    /**
     * Each method fixes the event type and level: failures go to Log.e, everything else to Log.i.
     */
    public void logInitSuccess() {
        logInfo(EventType.INIT, "Success");
    }
    
    public void logInitFailed(int errorCode, String errorMsg) {
        logError(EventType.INIT, "Failed - errorCode: " + errorCode + ", errorMessage: " + errorMsg);
    }
    
    public void logAdLoaded() {
        logInfo(EventType.LOAD, "Success");
    }
    
    public void logAdLoaded(String msg) {
        logInfo(EventType.LOAD, "Success: " + msg);
    }
    
    /**
     * The three overloads differ only in whether code, message or both appear; a null message
     * prints as "null".
     */
    public void logAdLoadFailed(int errorCode, String errorMsg) {
        logError(EventType.LOAD, "Failed - errorCode: " + errorCode + ", errorMessage: " + errorMsg);
    }
    
    public void logAdLoadFailed(int errorCode) {
        logError(EventType.LOAD, "Failed - errorCode: " + errorCode);
    }
    
    public void logAdLoadFailed(String errorMsg) {
        logError(EventType.LOAD, "Failed - " + errorMsg);
    }

    public void logAdShowStart() {
        logInfo(EventType.SHOW, "Start");
    }

    public void logAdShown() {
        logInfo(EventType.SHOW, "Success");
    }

    public void logAdShowFailed(String errorMsg) {
        logError(EventType.SHOW, "Failed - " + errorMsg);
    }

    public void logAdShowFailed(int errorCode, String errorMsg) {
        logError(EventType.SHOW, "Failed - errorCode: " + errorCode + ", errorMessage: " + errorMsg);
    }

    public void logAdImpressed() {
        // This message carries a trailing space, and the overload below uses a full-width colon;
        // text-matching log filters must allow for both.
        logInfo(EventType.IMPRESSION, "Success ");
    }

    public void logAdImpressed(String msg) {
        logInfo(EventType.IMPRESSION, "Success：" + msg);
    }
    
    public void logAdClicked() {
        logInfo(EventType.CLICK, "Ad clicked");
    }
    
    public void logAdClicked(String message) {
        logInfo(EventType.CLICK, "Ad clicked: " + message);
    }
    
    public void logAdClosed() {
        logInfo(EventType.CLOSE, "Ad closed");
    }
    
    public void logAdClosed(String message) {
        logInfo(EventType.CLOSE, "Ad closed - " + message);
    }
    
    public void logRewardEarned() {
        logInfo(EventType.REWARD, "User earned reward");
    }
    
    public void logRewardEarned(String message) {
        logInfo(EventType.REWARD, "User earned reward - " + message);
    }
    
    public void logRewardEarnFailed() {
        logError(EventType.REWARD, "Failed");
    }

    public void logRewardEarnFailed(int errorCode) {
        logError(EventType.REWARD, "Failed - errorCode: " + errorCode);
    }

    public void logRewardEarnFailed(int errorCode, String errorMsg) {
        logError(EventType.REWARD, "Failed - errorCode: " + errorCode + ", errorMsg: " + errorMsg);
    }
    
    /**
     * A null event type omits the label, leaving only prefix and message; every caller here passes
     * a non-null type.
     */
    private void logInfo(EventType eventType, String message) {
        StringBuilder log = new StringBuilder(prefix);
        if (eventType != null) {
            log.append(eventType.getDisplayName()).append(": ");
        }
        log.append(message);
        // A full line reads, for example, "[AdMob][Banner] Load: Success".
        Log.i(TAG, log.toString());
    }
    
    /**
     * Same layout as logInfo, written at error level.
     */
    private void logError(EventType eventType, String message) {
        StringBuilder log = new StringBuilder(prefix);
        if (eventType != null) {
            log.append(eventType.getDisplayName()).append(": ");
        }
        log.append(message);
        Log.e(TAG, log.toString());
    }
}
