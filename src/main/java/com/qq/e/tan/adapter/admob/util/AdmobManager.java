/*
 * Lazily creates a single shared AdMob init manager that turns the TAN privacy states into a
 * RequestConfiguration and a "gad_rdp" preference before starting the Mobile Ads SDK. init applies
 * the configuration first. printComplianceSettings then reads it back and logs it, and
 * MobileAds.initialize reports READY or failure through the inherited notifyCallbacks and
 * mInitStatus. getAdRequest is used separately for each ad request and adds "npa" from the consent
 * state.
 */
package com.qq.e.tan.adapter.admob.util;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.qq.e.tan.adapter.util.BaseInitManager;
import com.qq.e.tan.adapter.util.CompliancePrinter;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.api.TANPrivacyConfiguration;

/**
 * AdMob adapter initialization manager, responsible for SDK initialization and privacy settings
 */
public class AdmobManager extends BaseInitManager {

    private static final String TAG = "AdmobManager";

    /**
     * volatile is required for the double-checked locking in getInstance, so no thread sees a
     * partly constructed instance.
     */
    private static volatile AdmobManager sAdmobManager;

    private AdmobManager() {
    }

    public static AdmobManager getInstance() {
        if (sAdmobManager == null) {
            synchronized (AdmobManager.class) {
                if (sAdmobManager == null) {
                    sAdmobManager = new AdmobManager();
                }
            }
        }
        return sAdmobManager;
    }

    @Override
    public synchronized void init(Context context, String funcId, String extInfo) {
        if (shouldSkipInitialization()) {
            return;
        }
        
        if (checkContextWithErrorCallback(context)) {
            return;
        }
        
        mInitStatus = OverseaLoadAdUtil.InitStatus.INITIALIZING;
        
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        TANPrivacyConfiguration.TriStatePrivacyStatus ageRestrictedUserState = TANPrivacyConfiguration.getAgeRestrictedUserState();

        // Maps the age-restricted tri-state one to one: TRUE and FALSE set the matching
        // child-directed tag, and UNSET leaves it unspecified.
        if (ageRestrictedUserState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE) {
            builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        } else if (ageRestrictedUserState == TANPrivacyConfiguration.TriStatePrivacyStatus.FALSE) {
            builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
        } else {
            // 用户未知或未设置，使用广告平台默认值
            builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);
        }

        TANPrivacyConfiguration.TriStatePrivacyStatus userConsentState = TANPrivacyConfiguration.getUserConsentState();
        // Uses both states. Both UNSET gives UNSPECIFIED, and only consent FALSE with age TRUE
        // gives TRUE. Any other pair, for example consent TRUE with age UNSET, falls to the final
        // branch.
        if (userConsentState == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET
                && ageRestrictedUserState == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            // 都未设置，使用广告平台默认值
            builder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED);
        } else if (userConsentState == TANPrivacyConfiguration.TriStatePrivacyStatus.FALSE
                && ageRestrictedUserState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE) {
            builder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
        } else {
            builder.setTagForUnderAgeOfConsent(0);
        }

        // An UNSET state touches neither branch, so any "gad_rdp" value left by an earlier run
        // stays in the default preferences.
        TANPrivacyConfiguration.TriStatePrivacyStatus doNotSell = TANPrivacyConfiguration.getDoNotSellState();
        if (doNotSell == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE) {
            // Written for TRUE and removed below for FALSE, so a value from an earlier TRUE run
            // does not stay in the default preferences once the state becomes FALSE.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt("gad_rdp", 1).apply();
        } else if (doNotSell == TANPrivacyConfiguration.TriStatePrivacyStatus.FALSE) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .remove("gad_rdp").apply();
        }

        // Must run before printComplianceSettings, which reads MobileAds.getRequestConfiguration()
        // back, and before initialize, so the SDK starts with these tags.
        MobileAds.setRequestConfiguration(builder.build());

        printComplianceSettings("AdMob");

        // Readiness is judged only by the adapter entry keyed by the MobileAds class name. If that
        // entry is missing, the generic error text is reported, and the failure path always passes
        // code 0.
        MobileAds.initialize(context.getApplicationContext(), initializationStatus -> {
            AdapterStatus adapterStatus = initializationStatus.getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds");
            if (adapterStatus != null && adapterStatus.getInitializationState() == AdapterStatus.State.READY) {
                // 初始化成功
                mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_SUCCESS;
                Log.i(TAG, "INIT_SUCCESS");
                notifyCallbacks(true, 0, null);
            } else {
                // 检查是否有错误信息
                String errorDescription = "AdMob SDK initialization failed";
                if (adapterStatus != null) {
                    errorDescription = adapterStatus.getDescription();
                    Log.e(TAG, String.format("initError Description: %s, Latency: %s",
                            adapterStatus.getDescription(), adapterStatus.getLatency()));
                }
                mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_FAIL;
                notifyCallbacks(false, 0, errorDescription);
            }
        });
    }

    /**
     * Any exception from the SDK version lookup is logged and turned into the string "Unknown"
     * instead of being thrown.
     */
    public static String getSDKVersion() {
        try {
            return MobileAds.getVersion().toString();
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
     * 创建AdRequest对象,包含npa参数
     */
    public static AdRequest getAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        Bundle extras = new Bundle();
        TANPrivacyConfiguration.TriStatePrivacyStatus triStatePrivacyStatus = TANPrivacyConfiguration.getUserConsentState();
        if (triStatePrivacyStatus == TANPrivacyConfiguration.TriStatePrivacyStatus.FALSE) {
            extras.putString("npa", "1");
        }
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        return builder.build();
    }

    @Override
    public void printComplianceSettings(String adnName) {
        CompliancePrinter.ComplianceSettings settings = new CompliancePrinter.ComplianceSettings();
        RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration();

        settings.setAdnAgeRestrictionSetting(adnName + ": setTagForChildDirectedTreatment()"
                + "(" + (TANPrivacyConfiguration.getAgeRestrictedUserState() == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET ? "NOT SET - using Admob default: " : "")
                + requestConfiguration.getTagForChildDirectedTreatment()
                + ")");

        TANPrivacyConfiguration.TriStatePrivacyStatus triStatePrivacyStatus = TANPrivacyConfiguration.getUserConsentState();
        if (triStatePrivacyStatus == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            settings.setAdnUserConsentSetting(adnName + ": NOT SET - using AdMob default");
        } else if (triStatePrivacyStatus == TANPrivacyConfiguration.TriStatePrivacyStatus.FALSE) {
            settings.setAdnUserConsentSetting(adnName + ": npa=1 (No personalized ads)");
        } else {
            settings.setAdnUserConsentSetting(adnName + ": No personalized recommendation restrictions");
        }

        TANPrivacyConfiguration.TriStatePrivacyStatus doNotSell = TANPrivacyConfiguration.getDoNotSellState();
        if (doNotSell == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            settings.setAdnDoNotSellSetting(adnName + ": NOT SET - using AdMob default");
        } else if (doNotSell == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE) {
            settings.setAdnDoNotSellSetting(adnName + ": rdp=1 (Restricted Data Processing)");
        } else {
            settings.setAdnDoNotSellSetting(adnName + ": No data processing restrictions");
        }

        settings.addAdditionalSetting("TAG_FOR_UNDER_AGE_OF_CONSENT based on user consent and age restriction, setTagForUnderAgeOfConsent("
                + requestConfiguration.getTagForUnderAgeOfConsent() + ")");
        CompliancePrinter.printComplianceSettings(adnName, settings);
    }
}
