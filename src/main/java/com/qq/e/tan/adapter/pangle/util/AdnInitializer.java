/*
 * Bridges the generic ADN initialization entry to the shared PangleManager singleton.
 * preInitialize wraps the caller's callback so that Pangle's success and failure results, which
 * carry no id, come back tagged with the adnId passed in. It registers that wrapper and then
 * starts initialization with the app id and extras.
 */
package com.qq.e.tan.adapter.pangle.util;

import android.content.Context;
import android.util.Log;

import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.interfaces.IAdnInitializer;

/**
 * Initializer for Pangle ADN, provides the same init entry as PangleManager.
 */
public class AdnInitializer implements IAdnInitializer {

    private static final String TAG = "PangleAdnInitializer";

    @Override
    public void preInitialize(Context context,
                              final int adnId,
                              String appId,
                              String extras,
                              final InitializationCallback callback) {
        Log.i(TAG, "preInitialize: adnId=" + adnId + ", appId=" + appId);

        final PangleManager manager = PangleManager.getInstance();
        // With a null callback nothing is registered, but init still runs and its result is only
        // logged.
        if (callback != null) {
            manager.registerInitCallback(new OverseaLoadAdUtil.InitCallBack() {
                @Override
                public void onInitSuccess() {
                    callback.onInitSuccess(adnId);
                }

                @Override
                public void onInitFail(int code, String message) {
                    callback.onInitFail(adnId, code, message);
                }
            });
        }

        manager.init(context, appId, extras);
    }
}
