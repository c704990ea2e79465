/*
 * Bridges the host's adapter initialization interface to the shared MintegralManager singleton.
 * preInitialize wraps the host callback so each result is reported with the adnId, registers that
 * wrapper with the manager, and then starts init with the app id and ext. The wrapper is
 * registered before init is called, so the manager already holds it when init begins.
 */
package com.qq.e.tan.adapter.mintegral.util;

import android.content.Context;
import android.util.Log;

import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.interfaces.IAdnInitializer;

public class AdnInitializer implements IAdnInitializer {

    private static final String TAG = "MintegralAdnInitializer";

    @Override
    public void preInitialize(Context context, final int adnId, String appId, String ext, final InitializationCallback callback) {
        Log.i(TAG, "preInitialize: adnId=" + adnId + ", appId=" + appId + ", ext=" + ext);
        MintegralManager mintegralManager = MintegralManager.getInstance();
        // With a null callback nothing is registered, but init still runs.
        if (callback != null) {
            mintegralManager.registerInitCallback(new OverseaLoadAdUtil.InitCallBack() {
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
        mintegralManager.init(context, appId, ext);
    }
}
