/*
 * Initializes the Mintegral SDK through a lazily created singleton that relies on BaseInitManager
 * for status and callback handling. init parses the app key from ext and passes it to
 * initWithAppIdAndAppKey. That method marks the status INITIALIZING and posts the real work
 * through MainHandler.postIfNotMain: channel setup by reflection, privacy flags from
 * TANPrivacyConfiguration, the SDK init call, more privacy flags, then a compliance log. The SDK
 * listener sets INIT_SUCCESS or INIT_FAIL and notifies the registered callbacks.
 */
package com.qq.e.tan.adapter.mintegral.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.foundation.same.net.Aa;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;
import com.qq.e.tan.adapter.util.BaseInitManager;
import com.qq.e.tan.adapter.util.CompliancePrinter;
import com.qq.e.tan.adapter.util.MainHandler;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.api.TANPrivacyConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public class MintegralManager extends BaseInitManager {

    private static final String TAG = MintegralManager.class.getSimpleName();

    // Lazy Loaded Singleton with DCL (Double-Checked Locking), also thread safe
    private static volatile MintegralManager sMintegralManager = null;

    /**
     * Get singleton instance of MintegralManager.
     * 
     * @return the singleton instance of MintegralManager.
     */
    public static MintegralManager getInstance() {
        // The unlocked check avoids locking once the instance exists; the second check, under the
        // class lock, stops two threads that both saw null from creating two instances.
        if (sMintegralManager == null) {
            synchronized (MintegralManager.class) {
                if (sMintegralManager == null) {
                    sMintegralManager = new MintegralManager();
                }
            }
        }
        return sMintegralManager;
    }

    private MintegralManager() {
    }

    /**
     * synchronized serializes callers only up to the point the work is posted; the SDK setup
     * itself runs later inside the posted block. Either BaseInitManager check returning true ends
     * the call before any status change.
     */
    @Override
    public synchronized void init(Context applicationContext, String appId, String ext2) {
        if (shouldSkipInitialization()) {
            return;
        }
        if (checkContextWithErrorCallback(applicationContext)) {
            return;
        }
        // A malformed or null ext yields an empty app key, which is still passed on to the SDK.
        final String appKey = MTGExtParser.parseAppKey(ext2);
        initWithAppIdAndAppKey(applicationContext, appId, appKey);
    }

    private void initWithAppIdAndAppKey(final Context applicationContext, final String appId, final String appKey) {
        // The status is set before posting, so callers see INITIALIZING while the posted block is
        // pending.
        mInitStatus = OverseaLoadAdUtil.InitStatus.INITIALIZING;
        // All setup steps run as one posted block, so they keep the order written here.
        MainHandler.postIfNotMain(() -> {
            // 设置Mintegral初始化的渠道
            try {
                // The channel string is written by reflectively calling method b on an Aa
                // instance. Any failure, such as the method being absent, is only logged, and
                // initialization continues.
                Aa bidMarketingTool = new Aa();
                // 获取私有方法“b”
                Method setChannelMethod = bidMarketingTool.getClass().getDeclaredMethod("b", String.class);

                // 取消Java访问检查，使得无法直接访问的类可以像直接访问一样使用
                setChannelMethod.setAccessible(true);
                // 调用"b"方法写入渠道
                setChannelMethod.invoke(bidMarketingTool, "Y+H6DFttYrPQYcIBG5KwJQKQYrN=");
            } catch (Exception e) {
                Log.e(TAG, "mintegral init channel error", e);
            }

            MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
            // The configuration map is built from appId and appKey and handed to sdk.init further
            // down.
            Map<String, String> map = sdk.getMBConfigurationMap(appId, appKey);
            TANPrivacyConfiguration.TriStatePrivacyStatus userConsentState = TANPrivacyConfiguration.getUserConsentState();
            // Each privacy value is pushed only when the host has set it; UNSET leaves the SDK's
            // own default.
            if (userConsentState != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
                // IS_SWITCH_ON(1), IS_SWITCH_OFF(0)
                sdk.setConsentStatus(applicationContext, userConsentState ==
                                                         TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE ? 1 : 0);
            }
            TANPrivacyConfiguration.TriStatePrivacyStatus doNotSellState = TANPrivacyConfiguration.getDoNotSellState();
            if (doNotSellState != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
                boolean isDoNotSell = doNotSellState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE;
                // These three calls are issued before sdk.init; for FALSE, ID acquisition is
                // allowed, authority_device_id gets 1 and authority_dnt gets 0.
                sdk.setAllowAcquireIds(!isDoNotSell);
                // IS_SWITCH_OFF(0) when do-not-sell is set
                sdk.setUserPrivateInfoType(applicationContext, "authority_device_id",
                        isDoNotSell ? 0 : 1);
                // IS_SWITCH_ON(1) when do-not-sell is set
                sdk.setUserPrivateInfoType(applicationContext, "authority_dnt",
                        isDoNotSell ? 1 : 0);
            }
            // The application context is cast to Application, so a context whose application
            // context is not an Application throws ClassCastException inside the posted block.
            sdk.init(map, (Application) (applicationContext.getApplicationContext()), new SDKInitStatusListener() {
                @Override
                public void onInitSuccess() {
                    Log.i(TAG, "onInitSuccess");
                    // The status is updated before notifying, so callbacks that query it see the
                    // final state.
                    mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_SUCCESS;
                    notifyCallbacks(true, 0, null);
                }

                @Override
                public void onInitFail(String errorMsg) {
                    mInitStatus = OverseaLoadAdUtil.InitStatus.INIT_FAIL;
                    Log.e(TAG, "Mintegral onInitFail：" + errorMsg);
                    // Failure is always reported with error code 0 and the SDK's message.
                    notifyCallbacks(false, 0, errorMsg);
                }
            });
            TANPrivacyConfiguration.TriStatePrivacyStatus doNotTrackState = TANPrivacyConfiguration.getDoNotSellState();
            if (doNotTrackState != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
                sdk.setDoNotTrackStatus(applicationContext, doNotTrackState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE);
            }
            TANPrivacyConfiguration.TriStatePrivacyStatus ageRestrictedUserState = TANPrivacyConfiguration.getAgeRestrictedUserState();
            // The COPPA flag is pushed after sdk.init, and only when the host has set it.
            if (ageRestrictedUserState != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
                boolean isAgeRestrictedUser = ageRestrictedUserState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE;
                sdk.setCoppaStatus(applicationContext, isAgeRestrictedUser ? true : false);
            }
            printComplianceSettings("Mintegral");
        });
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Fixed adapter version string returned to the host; it is not queried from the SDK.
     */
    public static String getSDKVersion() {
        return "MAL_17.0.31";
    }

    /**
     * @param context like ApplicationContext or ActivityContext
     * @return Mintegral bidder token
     */
    public static String getBidderToken(Context context) {
        // The token is read from BidManager directly, without checking the init status.
        return BidManager.getBuyerUid(context);
    }

    /**
     * Describes the current TANPrivacyConfiguration values in a ComplianceSettings object, with
     * one entry per privacy area and "NOT SET" for UNSET, then hands it to CompliancePrinter. It
     * makes no SDK calls. For example, with do-not-sell TRUE, the entry lists
     * setAllowAcquireIds(false), AUTHORITY_DEVICE_ID IS_SWITCH_OFF and AUTHORITY_DNT IS_SWITCH_ON.
     */
    @Override
    public void printComplianceSettings(String adnName) {
        CompliancePrinter.ComplianceSettings settings = new CompliancePrinter.ComplianceSettings();

        // 1. Age Restricted User Setting (setCoppaStatus)
        TANPrivacyConfiguration.TriStatePrivacyStatus ageRestrictedUserState =
                TANPrivacyConfiguration.getAgeRestrictedUserState();
        if (ageRestrictedUserState == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            settings.setAdnAgeRestrictionSetting(adnName + ": setCoppaStatus(NOT SET - using Mintegral default)");
        } else {
            boolean isAgeRestrictedUser = ageRestrictedUserState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE;
            settings.setAdnAgeRestrictionSetting(adnName + ": setCoppaStatus(" + isAgeRestrictedUser + ")");
        }

        // 2. User Consent Setting (setConsentStatus)
        TANPrivacyConfiguration.TriStatePrivacyStatus userConsentState =
                TANPrivacyConfiguration.getUserConsentState();
        if (userConsentState == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            settings.setAdnUserConsentSetting(adnName + ": setConsentStatus(NOT SET - using Mintegral default)");
        } else {
            // Consent TRUE prints as IS_SWITCH_ON, matching the 1 passed to setConsentStatus
            // during init.
            String consentStatus = userConsentState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE ?
                    "IS_SWITCH_ON" : "IS_SWITCH_OFF";
            settings.setAdnUserConsentSetting(adnName + ": setConsentStatus(" + consentStatus + ")");
        }

        // 3. Do Not Sell Setting (setAllowAcquireIds + setUserPrivateInfoType)
        TANPrivacyConfiguration.TriStatePrivacyStatus doNotSellState =
                TANPrivacyConfiguration.getDoNotSellState();
        if (doNotSellState == TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            settings.setAdnDoNotSellSetting(adnName + ": NOT SET - using Mintegral default");
        } else {
            boolean isDoNotSell = doNotSellState == TANPrivacyConfiguration.TriStatePrivacyStatus.TRUE;
            String allowAcquireIds = String.valueOf(!isDoNotSell);
            String authorityDeviceId = isDoNotSell ? "IS_SWITCH_OFF" : "IS_SWITCH_ON";
            String authorityDnt = isDoNotSell ? "IS_SWITCH_ON" : "IS_SWITCH_OFF";
            settings.setAdnDoNotSellSetting(adnName + ": " +
                    "setDoNotTrackStatus(" + isDoNotSell + ") + " +
                    "setAllowAcquireIds(" + allowAcquireIds + ") + " +
                    "setUserPrivateInfoType(AUTHORITY_DEVICE_ID, " + authorityDeviceId + ") + " +
                    "setUserPrivateInfoType(AUTHORITY_DNT, " + authorityDnt + ")");
        }

        CompliancePrinter.printComplianceSettings(adnName, settings);
    }
}
