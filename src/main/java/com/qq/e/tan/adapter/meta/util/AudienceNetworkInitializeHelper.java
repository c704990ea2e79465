/*
 * Runs Meta Audience Network initialization once for the process through a lazily created
 * singleton. Before starting the SDK, init applies the host's privacy settings: the age-restricted
 * state and the do-not-sell state, plus test devices taken from the ext data. It then logs the
 * applied compliance settings and starts the SDK. The SDK's asynchronous result sets the shared
 * init status and is passed to the callbacks registered on the base manager. Static helpers expose
 * the SDK version string and bidder tokens.
 */
package com.qq.e.tan.adapter.meta.util;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.qq.e.tan.adapter.util.BaseInitManager;
import com.qq.e.tan.adapter.util.CompliancePrinter;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.api.TANPrivacyConfiguration;

public class AudienceNetworkInitializeHelper extends BaseInitManager {

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private volatile static AudienceNetworkInitializeHelper mAudienceNetworkInitializeHelper;
    private static final String TAG = AudienceNetworkInitializeHelper.class.getSimpleName();
    private static String mBidderToken;

    @Override
    protected String getLogTag() {
        return TAG;
    }
    private AudienceNetworkInitializeHelper(){}

    public static AudienceNetworkInitializeHelper getInstance() {
        if (mAudienceNetworkInitializeHelper == null) {
            synchronized (AudienceNetworkInitializeHelper.class) {
                if (mAudienceNetworkInitializeHelper == null) {
                    mAudienceNetworkInitializeHelper = new AudienceNetworkInitializeHelper();
                }
            }
        }
        return mAudienceNetworkInitializeHelper;
    }

    @Override
    public synchronized void init(Context context, String accountId, String data) {
        // Whether to skip is decided by the base manager from its state.
        if (shouldSkipInitialization()) {
            return;
        }

        // A true result stops init here; the context check and any error reporting belong to the
        // base manager.
        if (checkContextWithErrorCallback(context)) {
            return;
        }

        mInitStatus = OverseaLoadAdUtil.InitStatus.INITIALIZING;

        // Test devices are set before the SDK starts, so they apply to the first requests.
        setTestDevice(data);

        
        TANPrivacyConfiguration.TriStatePrivacyStatus coppaState = 
            TANPrivacyConfiguration.getAgeRestrictedUserState();
        
        // UNSET leaves Meta's own mixed-audience default alone; only TRUE or FALSE is pushed to
        // the SDK.
        if (coppaState != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            AdSettings.setMixedAudience(coppaState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE);
        }
        
        TANPrivacyConfiguration.TriStatePrivacyStatus doNotSellState =
            TANPrivacyConfiguration.getDoNotSellState();

        // TRUE applies the LDU option with the two numeric arguments as given. FALSE clears all
        // processing options. UNSET calls neither and keeps the SDK default.
        if (doNotSellState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE) {
            String[] options = {"LDU"};
            AdSettings.setDataProcessingOptions(options, 1, 1000);
        } else if (doNotSellState == TANPrivacyConfiguration.TriStatePrivacyStatus.FALSE) {
            AdSettings.setDataProcessingOptions(new String[]{});
        }

        printComplianceSettings("Meta");

        AudienceNetworkAds.buildInitSettings(context).
                withInitListener(new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult result) {
                        // The status is written before the callbacks fire, so a callback that
                        // reads it sees the final result.
                        mInitStatus = result.isSuccess()
                                ? OverseaLoadAdUtil.InitStatus.INIT_SUCCESS
                                : OverseaLoadAdUtil.InitStatus.INIT_FAIL;
                        if (result.isSuccess()) {
                            Log.i(TAG, "INIT_SUCCESS");
                            notifyCallbacks(true, 0, null);
                        } else {
                            String errorMsg = result.getMessage();
                            Log.e(TAG, String.format("initError, error msg: %s", errorMsg));
                            // Failures are always reported with error code 0, and the SDK's
                            // message is the only detail.
                            notifyCallbacks(false, 0, errorMsg);
                        }
                    }
                }).
                initialize();
    }

    /**
     * Does nothing unless the ext JSON turns on is_dev_mode. Then a non-empty hash id adds that
     * device, an empty string clears all test devices, and a missing key (null) changes nothing.
     */
    private void setTestDevice(String data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        if (!MetaExtParser.isDevMode(data)) {
            return;
        }

        String deviceId = MetaExtParser.extractTestDeviceHashId(data);

        if (deviceId != null) {
            if (!deviceId.isEmpty()) {
                AdSettings.addTestDevice(deviceId);
                Log.i(TAG, "Meta test device added: " + deviceId);
            } else {
                AdSettings.clearTestDevices();
                Log.i(TAG, "Meta test devices cleared");
            }
        }
    }

    public static String getSDKVersion() {
        return "6.21.0";
    }



    public static String getBidderToken(Context context) {
        return BidderTokenProvider.getBidderToken(context);
    }

    @Override
    public void printComplianceSettings(String adnType) {
        CompliancePrinter.ComplianceSettings settings = new CompliancePrinter.ComplianceSettings();

        TANPrivacyConfiguration.TriStatePrivacyStatus ageRestrictedUserState =
                TANPrivacyConfiguration.getAgeRestrictedUserState();

        // Example: with the state UNSET and isMixedAudience false, this yields "Meta:
        // AdSettings.setMixedAudience(NOT SET - using Meta default: false)".
        String mixedaudienceSetting = adnType + ": AdSettings.setMixedAudience(" +
                (ageRestrictedUserState == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET
                        ? "NOT SET - using Meta default: " 
                        : "") +
                AdSettings.isMixedAudience() + ")";
        settings.setAdnAgeRestrictionSetting(mixedaudienceSetting);

        String consentSetting = adnType + ": No direct GDPR API - handled through MixedAudience and LDU";
        settings.setAdnUserConsentSetting(consentSetting);

        TANPrivacyConfiguration.TriStatePrivacyStatus doNotSellState =
                TANPrivacyConfiguration.getDoNotSellState();
        String doNotSellSetting;
        if (doNotSellState == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            doNotSellSetting = adnType + ": NOT SET - using Meta default";
        } else if (doNotSellState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE) {
            doNotSellSetting = adnType + ": AdSettings.setDataProcessingOptions([\"LDU\"], 1, 1000)";
        } else {
            doNotSellSetting = adnType + ": AdSettings.setDataProcessingOptions([])" +
                    " - No LDU restrictions";
        }
        settings.setAdnDoNotSellSetting(doNotSellSetting);

        CompliancePrinter.printComplianceSettings(adnType, settings);
    }
}
