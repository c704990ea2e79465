/*
 * Lazily created singleton that initializes the Pangle SDK and tracks progress in the inherited
 * mInitStatus. init runs the base class skip check and context check, marks the state
 * INITIALIZING, builds a PAGConfig with the app id, the package name and any privacy choices set
 * in TANPrivacyConfiguration, logs those same choices through CompliancePrinter, and calls
 * PAGSdk.init. The SDK callback records INIT_SUCCESS or INIT_FAIL and passes the result to the
 * registered callbacks through notifyCallbacks.
 */
package com.qq.e.tan.adapter.pangle.util;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.qq.e.tan.adapter.util.BaseInitManager;
import com.qq.e.tan.adapter.util.CompliancePrinter;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.api.TANPrivacyConfiguration;

public class PangleManager extends BaseInitManager {

    private static final String TAG = "PangleManager";

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile PangleManager mPangleManager;

    public static PangleManager getInstance() {
        if (mPangleManager == null) {
            synchronized (PangleManager.class) {
                if (mPangleManager == null) {
                    mPangleManager = new PangleManager();
                }
            }
        }
        return mPangleManager;
    }

    private PangleManager() {
    }

    @Override
    public synchronized void init(final Context context, String adnAppId, String adnParams) {
        if (shouldSkipInitialization()) {
            return;
        }

        if (checkContextWithErrorCallback(context)) {
            return;
        }

        // Set before the asynchronous PAGSdk.init call, so the state already reads INITIALIZING
        // while the SDK is working.
        mInitStatus = OverseaLoadAdUtil.InitStatus.INITIALIZING;

        PAGConfig config = buildNewConfig(adnAppId, context);
        
        printComplianceSettings("Pangle");

        PAGSdk.init(context, config, new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_SUCCESS;
                Log.i(TAG, "PAGInitCallback new api init success: ");
                notifyCallbacks(true, 0, null);
            }

            @Override
            public void fail(int code, String msg) {
                mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_FAIL;
                Log.i(TAG, "PAGInitCallback new api init fail: " + code + ", msg: " + msg);
                notifyCallbacks(false, code, msg);
            }
        });
    }

    /**
     * Returns the string "Unknown" instead of propagating an Exception thrown by the SDK call.
     */
    public static String getSDKVersion() {
        try {
            return PAGSdk.getSDKVersion();
        } catch (Exception e) {
            Log.e(TAG, "Failed to get SDK version", e);
            return "Unknown";
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * A null context only empties the package name, and init reaches this point only after its
     * context check. Multi-process support is always switched off.
     */
    private static PAGConfig buildNewConfig(String mAppId, Context mContext) {
        PAGConfig.Builder builder = new PAGConfig.Builder();
        builder.appId(mAppId)
                .setPackageName(mContext == null ? "" : mContext.getPackageName())
                .supportMultiProcess(false);
        
        TANPrivacyConfiguration.TriStatePrivacyStatus userConsent = TANPrivacyConfiguration.getUserConsentState();
        // UNSET leaves GDPR consent unset so the SDK default applies; TRUE sends 1 and FALSE sends
        // 0.
        if (userConsent != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            builder.setGDPRConsent(userConsent == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE ? 1 : 0);
        }
        
        TANPrivacyConfiguration.TriStatePrivacyStatus doNotSell = TANPrivacyConfiguration.getDoNotSellState();
        if (doNotSell != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            // CCPA: TRUE means do not sell, so PA consent is opposite
            builder.setPAConsent(doNotSell == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE ? 0 : 1);
        }
        
        return builder.build();
    }

    @Override
    public void printComplianceSettings(String adnName) {
        CompliancePrinter.ComplianceSettings settings = new CompliancePrinter.ComplianceSettings();
        
        // Pangle doesn't have direct age restriction in same format
        settings.setAdnAgeRestrictionSetting(adnName + ": No direct age restriction API - handled through GDPR/PA consent");
        
        TANPrivacyConfiguration.TriStatePrivacyStatus userConsent = TANPrivacyConfiguration.getUserConsentState();
        if (userConsent == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            settings.setAdnUserConsentSetting(adnName + ": setGDPRConsent(NOT SET - using Pangle default)");
        } else {
            settings.setAdnUserConsentSetting(adnName + ": setGDPRConsent(" + (userConsent == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE ? 1 : 0) + ")");
        }
        
        TANPrivacyConfiguration.TriStatePrivacyStatus doNotSell = TANPrivacyConfiguration.getDoNotSellState();
        if (doNotSell == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            settings.setAdnDoNotSellSetting(adnName + ": setPAConsent(NOT SET - using Pangle default)");
        } else {
            settings.setAdnDoNotSellSetting(adnName + ": setPAConsent(" + (doNotSell == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE ? 0 : 1) + ")");
        }
        
        CompliancePrinter.printComplianceSettings(adnName, settings);
    }
}
