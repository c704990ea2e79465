package com.qq.e.tan.adapter.inmobi.util;

import android.content.Context;
import android.util.Log;

import com.inmobi.compliance.InMobiPrivacyCompliance;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.qq.e.tan.adapter.util.BaseInitManager;
import com.qq.e.tan.adapter.util.CompliancePrinter;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.api.TANPrivacyConfiguration;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Manager class for InMobi SDK initialization and configuration.
 */
public class InMobiManager extends BaseInitManager {
    private static final String TAG = "InMobiManager";

    private static final String IM_GDPR = "gdpr";
    private static final String IM_GDPR_CONSENT_IAB = "gdpr_consent";
    /**
     * This is the only key written into the consent object, and it is written only when user
     * consent is not UNSET.
     */
    private static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";

    /**
     * The field is volatile so that the double-checked locking in getInstance never hands another
     * thread a reference to a partly built instance.
     */
    private static volatile InMobiManager sInMobiManager;

    private InMobiManager() {
    }

    /**
     * This is a lazy singleton. The second null check inside the lock stops two threads that both
     * passed the first check from creating two instances.
     */
    public static InMobiManager getInstance() {
        if (sInMobiManager == null) {
            synchronized (InMobiManager.class) {
                if (sInMobiManager == null) {
                    sInMobiManager = new InMobiManager();
                }
            }
        }
        return sInMobiManager;
    }

    /**
     * Initialize the InMobi SDK with the provided context and extra info
     *
     * @param context
     * @param appId
     * @param extraInfo
     */
    @Override
    public synchronized void init(Context context, String appId, String extraInfo) {
        // Check if we should skip initialization
        if (shouldSkipInitialization()) {
            // This returns without changing mInitStatus or notifying any callbacks.
            return;
        }

        // Use validation method with automatic error callback
        if (checkContextWithErrorCallback(context)) {
            // A true result stops init here, and mInitStatus is left unchanged. Error reporting is
            // left to the base-class helper.
            return;
        }

        // Extract account ID from extraInfo
        String accountId = InMobiUtils.extractAccountId(extraInfo);
        // An empty account ID is passed on unchanged when extraInfo is missing, not JSON, or has
        // no account_id.
        initWithAccountId(context, accountId);
    }

    /**
     * Initialize InMobi SDK with resolved account ID
     */
    private void initWithAccountId(Context context, String accountId) {
        // Mark as initializing
        mInitStatus = OverseaLoadAdUtil.InitStatus.INITIALIZING;

        // Use application context
        Context appContext = context.getApplicationContext();
        // From here until the listener or the catch block runs, the status stays INITIALIZING, and
        // waitForInitialization blocks while it does. Any exception during privacy setup or the
        // init call ends in INIT_FAIL with code 555555.
        try {
            // Create consent object using current TAN privacy end-user values when initializing
            JSONObject consentObject = createConsentObject();

            // Apply age restricted user setting if SDK signals a decision
            TANPrivacyConfiguration.TriStatePrivacyStatus ageRestrictedUserState = TANPrivacyConfiguration.getAgeRestrictedUserState();
            // When the state is UNSET, InMobi keeps its own default. Only an explicit TRUE or
            // FALSE is applied, and it is applied before InMobiSdk.init.
            if (ageRestrictedUserState != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
                boolean isAgeRestricted = (ageRestrictedUserState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE);
                InMobiSdk.setIsAgeRestricted(isAgeRestricted);
            }

            // Apply user-level do-not-sell signal if SDK signals a decision
            TANPrivacyConfiguration.TriStatePrivacyStatus doNotSell = TANPrivacyConfiguration.getDoNotSellState();
            // This follows the same rule as age restriction: UNSET leaves the InMobi default
            // untouched.
            if (doNotSell != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
                boolean isDoNotSell = (doNotSell == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE);
                InMobiPrivacyCompliance.setDoNotSell(isDoNotSell);
            }

            // Configure InMobi SDK logging
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR);
            Log.i(TAG, "Initializing InMobi SDK with account ID: " + accountId);
            Log.i(TAG, "Consent object: " + consentObject);

            // Print compliance settings just before initialization
            printComplianceSettings("InMobi");

            // Initialize the InMobi SDK with the account ID
            InMobiSdk.init(appContext, accountId, consentObject, new SdkInitializationListener() {
                @Override
                public void onInitializationComplete(Error error) {
                    // A null error means success, and anything else is treated as a failure.
                    if (error == null) {
                        Log.i(TAG, "InMobi SDK initialized successfully");
                        // The status is set before notifyCallbacks, so a callback that reads the
                        // status sees the final value.
                        mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_SUCCESS;
                        notifyCallbacks(true, 0, null);
                    } else {
                        Log.e(TAG, "InMobi SDK initialization failed: " + error.getMessage());
                        if (error.getCause() != null) {
                            Log.e(TAG, "Root cause: " + error.getCause().getMessage());
                        }
                        mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_FAIL;
                        String errorMsg = error.getMessage();
                        if (error.getCause() != null && error.getCause().getMessage() != null) {
                            // For example, "Init failed" with cause "timeout" becomes "Init failed
                            // (Root cause: timeout)".
                            errorMsg += " (Root cause: " + error.getCause().getMessage() + ")";
                        }
                        // The same fixed code 555555 is used here and in the catch block below.
                        notifyCallbacks(false, 555555, errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception during initialization", e);
            mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_FAIL;
            // A null exception message is replaced with "Unknown exception", so callbacks always
            // receive text.
            String errorMsg = "Exception during initialization: " + (e.getMessage() != null ? e.getMessage() : "Unknown exception");
            notifyCallbacks(false, 555555, errorMsg);
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Get the current SDK version
     *
     * @return SDK version string
     */
    public static String getSDKVersion() {
        try {
            // Any exception from the SDK is logged and turned into the literal "Unknown" instead
            // of being propagated.
            return InMobiSdk.getVersion();
        } catch (Exception e) {
            Log.e(TAG, "Failed to get SDK version", e);
            return "Unknown";
        }
    }

    /**
     * INITIALIZING blocks for up to timeout milliseconds and INIT_SUCCESS returns true. Any other
     * status, such as not started or INIT_FAIL, returns false at once.
     */
    public boolean waitForInitialization(long timeout) {
        switch (mInitStatus) {
            case INITIALIZING:
                // Wait for initialization to complete using countdown latch
                return waitForInitializationComplete(timeout);
            case INIT_SUCCESS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Wait for initialization completion using a countdown latch
     */
    private boolean waitForInitializationComplete(long timeout) {
        // This is a one-shot latch released by whichever outcome arrives first. The status is
        // checked again below, because init may finish after the switch above. Waiting then would
        // only end at the timeout, since no further callback would come.
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicBoolean result = new AtomicBoolean(false);

        // Create a callback that will notify the latch
        OverseaLoadAdUtil.InitCallBack callback = new OverseaLoadAdUtil.InitCallBack() {
            @Override
            public void onInitSuccess() {
                result.set(true);
                latch.countDown();
            }

            @Override
            public void onInitFail(int errorCode, String errorMessage) {
                result.set(false);
                latch.countDown();
            }
        };

        // Check if initialization is currently in progress
        if (mInitStatus.equals(OverseaLoadAdUtil.InitStatus.INITIALIZING)) {
            // Register our callback
            registerInitCallback(callback);

            // The finally block removes the temporary callback on every exit path, so repeated
            // waits do not pile up in the shared callback list.
            try {
                // Wait for the callback to be called
                boolean completed = latch.await(timeout, TimeUnit.MILLISECONDS);
                // A timeout returns false, the same result as a failed init.
                if (completed) {
                    return result.get();
                } else {
                    // Timeout occurred
                    return false;
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller can still see the interruption.
                Thread.currentThread().interrupt();
                return false;
            } finally {
                // Clean up callback
                mCallBackList.remove(callback);
            }
        } else {
            // Initialization is not in progress, return current status
            return mInitStatus.equals(OverseaLoadAdUtil.InitStatus.INIT_SUCCESS);
        }
    }

    /**
     * Update GDPR consent settings at runtime
     * This should be called when privacy settings change during app runtime
     */
    public void updatePrivacySettings() {
        // Update consent information based on current TAN privacy settings
        JSONObject consentObject = createConsentObject();
        // Update consent information
        InMobiSdk.setPartnerGDPRConsent(consentObject);

        // Apply user-level do-not-sell signal if SDK signals a decision
        TANPrivacyConfiguration.TriStatePrivacyStatus doNotSell = TANPrivacyConfiguration.getDoNotSellState();
        // This follows the same UNSET rule as during init: only an explicit TRUE or FALSE is
        // pushed to InMobi.
        if (doNotSell != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            boolean isDoNotSell = (doNotSell == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE);
            InMobiPrivacyCompliance.setDoNotSell(isDoNotSell);
        }
    }

    /**
     * Create consent object for InMobi SDK based on current end-user consent status
     * Always creates a fresh consent object reflecting the current TAN end-user consent
     */
    public static JSONObject createConsentObject() {
        // The result is an empty object when consent is UNSET or put fails. Otherwise it is, for
        // example, {"gdpr_consent_available":true}.
        JSONObject consentObject = new JSONObject();
        try {
            // Handle user consent
            TANPrivacyConfiguration.TriStatePrivacyStatus userConsentState = TANPrivacyConfiguration.getUserConsentState();
            if (userConsentState != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
                boolean hasConsent = (userConsentState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE);
                consentObject.put(IM_GDPR_CONSENT_AVAILABLE, hasConsent);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to create consent object", e);
        }
        return consentObject;
    }

    /**
     * Print compliance settings for InMobi ADN
     *
     * @param adnName ADN name (SDK-specific constant)
     */
    @Override
    public void printComplianceSettings(String adnName) {
        // Each setting is read fresh from TANPrivacyConfiguration and follows the same UNSET, TRUE
        // and FALSE rules as the values applied to the SDK.
        CompliancePrinter.ComplianceSettings settings = new CompliancePrinter.ComplianceSettings();

        // Get actual TAN end-user consent state
        TANPrivacyConfiguration.TriStatePrivacyStatus userConsentState = TANPrivacyConfiguration.getUserConsentState();

        // User Consent Setting
        if (userConsentState == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            // When consent is UNSET, createConsentObject would return an empty object, so the
            // default is reported instead.
            settings.setAdnUserConsentSetting(adnName + ": InMobiSdk.init with consent object (NOT SET - using InMobi default)");
        } else {
            // Use real consent object
            JSONObject consentObject = createConsentObject();
            settings.setAdnUserConsentSetting(adnName + ": InMobiSdk.init with consent object: " + consentObject);
        }

        // Do Not Sell Setting
        TANPrivacyConfiguration.TriStatePrivacyStatus doNotSell = TANPrivacyConfiguration.getDoNotSellState();
        if (doNotSell == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            settings.setAdnDoNotSellSetting(adnName + ": InMobiPrivacyCompliance.setDoNotSell(NOT SET - using InMobi default)");
        } else {
            boolean doNotSellValue = (doNotSell == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE);
            settings.setAdnDoNotSellSetting(adnName + ": InMobiPrivacyCompliance.setDoNotSell(" + doNotSellValue + ")");
        }

        // Age Restriction Setting
        TANPrivacyConfiguration.TriStatePrivacyStatus ageRestricted = TANPrivacyConfiguration.getAgeRestrictedUserState();
        if (ageRestricted == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            settings.setAdnAgeRestrictionSetting(adnName + ": InMobiSdk.setIsAgeRestricted(NOT SET - using InMobi default)");
        } else {
            boolean ageRestrictedValue = (ageRestricted == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE);
            settings.setAdnAgeRestrictionSetting(adnName + ": InMobiSdk.setIsAgeRestricted(" + ageRestrictedValue + ")");
        }

        // Use common utility for printing
        CompliancePrinter.printComplianceSettings(adnName, settings);
    }
}
