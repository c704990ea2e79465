/*
 * Starts the AppLovin SDK from a single shared manager and applies the host's privacy settings
 * first. init stops early if the base class says to skip or the context check fails. Otherwise it
 * reads app_key from the ext JSON and passes it to initWithAppKey. That method applies the
 * do-not-sell and consent flags, logs a compliance report, and blocks initialization when the user
 * is age-restricted. It then hands the real SDK start to AppLovinSharedManager. Progress is kept
 * in the inherited mInitStatus, and results reach registered callbacks through notifyCallbacks.
 */
package com.qq.e.tan.adapter.applovin.util;

import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.qq.e.tan.adapter.util.AppLovinSharedManager;
import com.qq.e.tan.adapter.util.BaseInitManager;
import com.qq.e.tan.adapter.util.CompliancePrinter;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.api.TANPrivacyConfiguration;

/**
 * Applovin SDK Initialization Manager
 * 
 */
public class ApplovinManager extends BaseInitManager {
    private static final String TAG = "ApplovinManager";
    
    // Using volatile ensures visibility and ordering of sApplovinManager in a multithreaded environment
    private static volatile ApplovinManager sApplovinManager;
    
    private ApplovinManager() {
        // Private constructor to prevent direct instantiation
    }
    
    /**
     * Get singleton instance using double-checked locking
     * 
     * @return ApplovinManager instance
     */
    public static ApplovinManager getInstance() {
        // The outer null check skips the lock once the instance exists. The inner check, made
        // under the class lock, stops two threads that both saw null from each creating an
        // instance.
        if (sApplovinManager == null) {
            synchronized (ApplovinManager.class) {
                if (sApplovinManager == null) {
                    sApplovinManager = new ApplovinManager();
                }
            }
        }
        return sApplovinManager;
    }
    
    /**
     * Unified Applovin SDK initialization method
     * 
     * @param context Context used for initialization
     * @param posId Unused parameter
     * @param ext Extra JSON string, contains app_key configuration
     *            Expected format: {"app_key": "your_app_key_here"}
     */
    @Override
    public synchronized void init(Context context, String posId, String ext) {
        // shouldSkipInitialization comes from BaseInitManager; when it returns true, this call
        // changes no status and notifies no one.
        if (shouldSkipInitialization()) {
            return;
        }
        
        // Check context validity and callback is implemented by BaseInitManager
        if (checkContextWithErrorCallback(context)) {
            // A true result means the context check failed, so no app key is parsed and the SDK is
            // not touched.
            return;
        }
        
        // Parse appKey
        String appKey = ApplovinExtParser.parseAppKey(ext);
        
        // Initialize SDK
        initWithAppKey(context, appKey);
    }
    
    /**
     * Called only from the synchronized init, so the privacy and status steps run under the
     * instance lock, while the SDK callbacks below run later without it. A missing or malformed
     * ext yields an empty appKey, which is passed to the builder unchanged.
     */
    private void initWithAppKey(Context context, String appKey) {
        mInitStatus = OverseaLoadAdUtil.InitStatus.INITIALIZING;

        // Apply privacy settings
        TANPrivacyConfiguration.TriStatePrivacyStatus doNotSellState = TANPrivacyConfiguration.getDoNotSellState();
        // UNSET leaves the SDK's own default in place. TRUE becomes setDoNotSell(true), and any
        // other set value becomes false. This is applied before the SDK is initialized below.
        if (doNotSellState != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            AppLovinPrivacySettings.setDoNotSell(doNotSellState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE);
        }

        // Consent follows the same tri-state mapping as do-not-sell.
        TANPrivacyConfiguration.TriStatePrivacyStatus userConsentState = TANPrivacyConfiguration.getUserConsentState();
        if (userConsentState != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            AppLovinPrivacySettings.setHasUserConsent(userConsentState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE);
        }

        // Print compliance settings
        printComplianceSettings("Applovin");

        // Check COPPA AgeRestrictedUser setting - prevent initialization if true
        TANPrivacyConfiguration.TriStatePrivacyStatus ageRestrictedState = TANPrivacyConfiguration.getAgeRestrictedUserState();
        // Only TRUE blocks initialization. This check runs after the flags and the compliance
        // print, so the log reflects the blocked state. Status moves from INITIALIZING to
        // INIT_FAIL, and the code 555556 differs from the 555555 used for SDK-reported failures.
        if (ageRestrictedState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE) {
            Log.e(TAG, "COPPA age restriction detected, initialization failed");
            mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_FAIL;
            String errorMsg = "Initialization blocked: COPPA age restriction detected";
            notifyCallbacks(false, 555556, errorMsg);
            return;
        }

        // The built configuration captures appKey and context for later use in
        // performInitialization. The mediation provider is the literal "unknown".
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                .builder(appKey, context)
                .setMediationProvider("unknown").build();

        // Use shared manager for initialization
        AppLovinSharedManager.getInstance().requestInitialization(new AppLovinSharedManager.InitCallback() {
            // The SDK listener does not change status itself; it only reports completion to
            // AppLovinSharedManager. Status changes here only in the two callbacks below.
            @Override
            public void performInitialization() {
                AppLovinSdk.getInstance(context).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(final AppLovinSdkConfiguration sdkConfiguration) {
                        // Notify initialization completion
                        AppLovinSharedManager.getInstance().notifyInitializationComplete();
                    }
                });
            }
            
            @Override
            public void onInitializationSucceeded() {
                Log.i(TAG, "INIT_SUCCESS");
                // Status is set before notifying, so anything that checks it from inside a
                // callback sees INIT_SUCCESS.
                mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_SUCCESS;
                notifyCallbacks(true, 0, null);
            }
            
            @Override
            public void onInitializationFailed(String error) {
                Log.e(TAG, "INIT_FAIL: " + error);
                mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_FAIL;
                // The error text supplied by the shared manager is passed on as the message, with
                // code 555555.
                notifyCallbacks(false, 555555, error);
            }
        });
    }

    /**
     * Get SDK version
     */
    public static String getSDKVersion() {
        // If reading the version constant throws, the method returns "Unknown" instead of letting
        // the exception out.
        try {
            return AppLovinSdk.VERSION;
        } catch (Exception e) {
            Log.e(TAG, "Failed to get SDK version", e);
            return "Unknown";
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void printComplianceSettings(String adnName) {
        CompliancePrinter.ComplianceSettings settings = new CompliancePrinter.ComplianceSettings();

        // Age restriction setting
        TANPrivacyConfiguration.TriStatePrivacyStatus ageRestrictedState = TANPrivacyConfiguration.getAgeRestrictedUserState();
        // These age-restriction texts follow the rule in initWithAppKey: only TRUE reports a
        // failed initialization.
        if (ageRestrictedState == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            settings.setAdnAgeRestrictionSetting(adnName + ": NOT SET - Initialization allowed");
        } else if (ageRestrictedState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE) {
            settings.setAdnAgeRestrictionSetting(adnName + ": COPPA age restriction detected - Initialization FAILED");
        } else {
            settings.setAdnAgeRestrictionSetting(adnName + ": No age restrictions - Initialization allowed");
        }

        // User consent setting
        TANPrivacyConfiguration.TriStatePrivacyStatus userConsentState = TANPrivacyConfiguration.getUserConsentState();
        // The value printed is what AppLovinPrivacySettings reports now, after any set state was
        // applied, and UNSET adds a note. For example, if consent is UNSET and hasUserConsent()
        // returns false, this prints "Applovin: AppLovinPrivacySettings.setHasUserConsent(NOT SET
        // - using Applovin default: false)".
        String consentDefaultInfo = (userConsentState == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) ? "NOT SET - using Applovin default: " : "";
        settings.setAdnUserConsentSetting(adnName + ": AppLovinPrivacySettings.setHasUserConsent(" + consentDefaultInfo + AppLovinPrivacySettings.hasUserConsent() + ")");

        // DoNotSell setting
        TANPrivacyConfiguration.TriStatePrivacyStatus doNotSellState = TANPrivacyConfiguration.getDoNotSellState();
        String sellDefaultInfo = (doNotSellState == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) ? "NOT SET - using Applovin default: " : "";
        settings.setAdnDoNotSellSetting(adnName + ": AppLovinPrivacySettings.setDoNotSell(" + sellDefaultInfo + AppLovinPrivacySettings.isDoNotSell() + ")");

        CompliancePrinter.printComplianceSettings(adnName, settings);
    }
}
