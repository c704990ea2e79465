/*
 * Brings up the TradPlus SDK once per process through a lazily created singleton that shares
 * BaseInitManager's status, callback list and error fields. A call to init is ignored while the
 * status is INITIALIZING or INIT_SUCCESS. A null context marks INIT_FAIL and notifies registered
 * callbacks with code 555557. Otherwise the TAN privacy states are forwarded and logged, a success
 * listener is installed, and the SDK is started; that listener sets INIT_SUCCESS and notifies the
 * waiting callbacks.
 */
package com.qq.e.tan.adapter.tradplus.util;

import android.content.Context;
import android.util.Log;

import com.qq.e.tan.adapter.util.BaseInitManager;
import com.qq.e.tan.adapter.util.CompliancePrinter;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil.InitStatus;
import com.qq.e.tan.api.TANPrivacyConfiguration;
import com.qq.e.tan.api.TANPrivacyConfiguration.TriStatePrivacyStatus;
import com.tradplus.ads.open.TradPlusSdk;

public class TradPlusManager extends BaseInitManager {
    private static final String TAG = "TradPlusManager";

    // Singleton instance
    private static volatile TradPlusManager sInstance;

    private TradPlusManager() {
        // Private constructor to prevent instantiation
    }

    /**
     * Double-checked locking: the volatile field lets later callers skip the lock, and the second
     * null check inside the lock stops two threads that both saw null from creating two instances.
     */
    public static TradPlusManager getInstance() {
        if (sInstance == null) {
            synchronized (TradPlusManager.class) {
                if (sInstance == null) {
                    sInstance = new TradPlusManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Get TradPlus SDK version safely.
     * Falls back to "Unknown" if the SDK call throws an exception.
     */
    public static String getSDKVersion() {
        try {
            return TradPlusSdk.getSdkVersion();
        } catch (Exception e) {
            Log.e(TAG, "Failed to get SDK version", e);
            return "Unknown";
        }
    }

    @Override
    public synchronized void init(Context appContext, String adnInfoJson, String serverInfoJson) {
        if (shouldSkipInitialization()) {
            return;
        }

        if (checkContextWithErrorCallback(appContext)) {
            return;
        }

        performInitialization(appContext, adnInfoJson);
    }

    private void performInitialization(Context context, String applicationId) {
        // Set before any SDK call so a repeat init arriving while TradPlus is still starting is
        // skipped.
        mInitStatus = InitStatus.INITIALIZING;
        Log.i(TAG, "Initializing TradPlus SDK with app id: " + applicationId);

        // 1. Handle COPPA (Age Restriction)
        TriStatePrivacyStatus tanAgeRestricted = TANPrivacyConfiguration.getAgeRestrictedUserState();
        // Each privacy state is forwarded only when set; UNSET leaves the TradPlus default
        // untouched.
        if (tanAgeRestricted != TriStatePrivacyStatus.UNSET) {
            TradPlusSdk.setCOPPAIsAgeRestrictedUser(context, tanAgeRestricted == TriStatePrivacyStatus.TRUE);
        }

        // 2. Handle CCPA (Do Not Sell)
        // If TRUE (User declines sale), we tell TradPlus NOT to sell data (false).
        TriStatePrivacyStatus tanDoNotSell = TANPrivacyConfiguration.getDoNotSellState();
        if (tanDoNotSell != TriStatePrivacyStatus.UNSET) {
            // Mapping: TRUE passes false, FALSE passes true, UNSET skips the call.
            TradPlusSdk.setCCPADoNotSell(context, tanDoNotSell != TriStatePrivacyStatus.TRUE);
        }

        // 3. GDPR (User Consent)
        TriStatePrivacyStatus tanConsent = TANPrivacyConfiguration.getUserConsentState();
        if (tanConsent != TriStatePrivacyStatus.UNSET) {
            // 0 = personalized (consent granted), 1 = non-personalized (not granted)
            TradPlusSdk.setGDPRDataCollection(context, tanConsent == TriStatePrivacyStatus.TRUE 
                ? 0 : 1);
        }

        // Logged before initSdk, so the printed values match what was just handed to TradPlus.
        printComplianceSettings("TradPlus");

        // Initialize with listener
        TradPlusSdk.setTradPlusInitListener(new TradPlusSdk.TradPlusInitListener() {
            @Override
            public void onInitSuccess() {
                Log.i(TAG, "TradPlus SDK initialized successfully");
                // notifyCallbacks with success clears any stored init error and removes each
                // callback as it is called, so each waiting callback hears the result once.
                mInitStatus = InitStatus.INIT_SUCCESS;
                notifyCallbacks(true, 0, null);
            }
        });

        TradPlusSdk.initSdk(context, applicationId);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void printComplianceSettings(String adnName) {
        // Rebuilds the values performInitialization passes, using the same conversions; for
        // example a FALSE consent state logs "TradPlus:
        // TradPlusSdk.setGDPRDataCollection(NONPERSONALIZED)", matching the 1 sent to the SDK.
        CompliancePrinter.ComplianceSettings settings = new CompliancePrinter.ComplianceSettings();

        // 1. Check Age Restricted
        TriStatePrivacyStatus tanAgeRestricted = TANPrivacyConfiguration.getAgeRestrictedUserState();
        if (tanAgeRestricted == TriStatePrivacyStatus.UNSET) {
            settings.setAdnAgeRestrictionSetting(adnName + ": NOT SET - using TradPlus default");
        } else {
            settings.setAdnAgeRestrictionSetting(adnName + ": TradPlusSdk.setCOPPAIsAgeRestrictedUser(" + (tanAgeRestricted == TriStatePrivacyStatus.TRUE) + ")");
        }

        // 2. Check Do Not Sell
        TriStatePrivacyStatus tanDoNotSell = TANPrivacyConfiguration.getDoNotSellState();
        if (tanDoNotSell == TriStatePrivacyStatus.UNSET) {
            settings.setAdnDoNotSellSetting(adnName + ": NOT SET - using TradPlus default");
        } else {
            settings.setAdnDoNotSellSetting(adnName + ": TradPlusSdk.setCCPADoNotSell(" + (tanDoNotSell != TriStatePrivacyStatus.TRUE) + ")");
        }

        // 3. Check User Consent
        TriStatePrivacyStatus tanUserConsent = TANPrivacyConfiguration.getUserConsentState();
        if (tanUserConsent == TriStatePrivacyStatus.UNSET) {
            settings.setAdnUserConsentSetting(adnName + ": NOT SET - using TradPlus default");
        } else {
            settings.setAdnUserConsentSetting(adnName + ": TradPlusSdk.setGDPRDataCollection(" + (tanUserConsent == TriStatePrivacyStatus.TRUE ? "PERSONALIZED" : "NONPERSONALIZED") + ")");
        }

        CompliancePrinter.printComplianceSettings(adnName, settings);
    }
}
