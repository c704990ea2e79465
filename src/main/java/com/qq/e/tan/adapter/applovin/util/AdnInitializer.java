/*
 * Connects the host's ADN initialization interface to the shared ApplovinManager singleton.
 * preInitialize logs its inputs, wraps the caller's callback so that each result carries adnId,
 * registers that wrapper, and then starts initialization with appId and ext.
 */
package com.qq.e.tan.adapter.applovin.util;

import android.content.Context;
import android.util.Log;

import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.interfaces.IAdnInitializer;

/**
 * Applovin ADN Initialization Implementation
 *
 */
public class AdnInitializer implements IAdnInitializer {
    private static final String TAG = "ApplovinAdnInitializer";

    @Override
    public void preInitialize(Context context, int adnId, String appId, String ext, InitializationCallback callback) {
        Log.i(TAG, "preInitialize: adnId=" + adnId + ", appId=" + appId + ", ext=" + ext);

        // Get ApplovinManager instance and unified initialization
        ApplovinManager applovinManager = ApplovinManager.getInstance();

        // Register callback to ApplovinManager
        if (callback != null) {
            // The manager's callback has no adnId, so the wrapper captures it from this call. A
            // null callback registers nothing, but init still runs.
            applovinManager.registerInitCallback(new OverseaLoadAdUtil.InitCallBack() {
                @Override
                public void onInitSuccess() {
                    callback.onInitSuccess(adnId);
                }

                @Override
                public void onInitFail(int errorCode, String errorMsg) {
                    callback.onInitFail(adnId, errorCode, errorMsg);
                }
            });
        }

        // Start initialization
        applovinManager.init(context, appId, ext);
    }
}
