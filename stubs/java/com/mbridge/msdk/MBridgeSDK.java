package com.mbridge.msdk;

import android.app.Application;
import android.content.Context;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

import stubs.ads.StubAds;

/** Stand-in for the Mintegral (MBridge) SDK: see stubs.ads.StubAds. */
public final class MBridgeSDK {
    public MBridgeSDK() {
    }

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    /** Init always succeeds. */
    public void init(Map<String, String> configuration, Application application, SDKInitStatusListener listener) {
        StubAds.rememberContext(application);
        if (listener != null) {
            StubAds.post(listener::onInitSuccess);
        }
    }

    /**
     * This and the setters below are empty here, unlike the Mintegral SDK, which records consent
     * and privacy settings.
     */
    public void setConsentStatus(Context context, int status) {
    }

    public void setAllowAcquireIds(boolean allow) {
    }

    public void setUserPrivateInfoType(Context context, String key, int status) {
    }

    public void setDoNotTrackStatus(Context context, boolean status) {
    }

    public void setCoppaStatus(Context context, boolean status) {
    }
}
