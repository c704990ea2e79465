/*
 * Starts InMobi setup for the mediation layer: it logs the request, gets the shared InMobiManager,
 * wraps the caller's callback when one is given, then calls init with the app ID and extra info.
 */
package com.qq.e.tan.adapter.inmobi.util;

import android.content.Context;
import android.util.Log;

import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.interfaces.IAdnInitializer;

/**
 * InMobi ADN Initializer implementation
 */
public class AdnInitializer implements IAdnInitializer {

    private static final String TAG = "InMobiAdnInitializer";

    @Override
    public void preInitialize(final Context context, final int adnId, final String
            appId,
                              final String extInfo, final InitializationCallback callback) {
        // Log initialization parameters
        Log.i(TAG, "preInitialize: adnId=" + adnId + ", appId=" + appId);

        // Get the InMobi manager instance
        final InMobiManager inMobiManager = InMobiManager.getInstance();

        // Register callback before initialization if provided
        if (callback != null) {
            // Registered before init is called, so the adapter is already listening when
            // initialization starts; with a null callback no listener is added.
            inMobiManager.registerInitCallback(new OverseaLoadAdUtil.InitCallBack() {
                @Override
                public void onInitSuccess() {
                    // Adds the captured adnId, which the manager's callback does not carry.
                    callback.onInitSuccess(adnId);
                }

                @Override
                public void onInitFail(int errorCode, String errorMessage) {
                    callback.onInitFail(adnId, errorCode, errorMessage);
                }
            });
        }

        // Initialize the InMobi SDK using the manager
        inMobiManager.init(context, appId, extInfo);
    }
}
