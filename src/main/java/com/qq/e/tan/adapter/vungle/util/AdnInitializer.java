/*
 * Starts Vungle initialization through the shared VungleManager singleton for the host framework
 * and, when a callback is supplied, relays the init outcome to it tagged with the caller's adnId.
 */
package com.qq.e.tan.adapter.vungle.util;

import android.content.Context;
import android.util.Log;

import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.interfaces.IAdnInitializer;

public class AdnInitializer implements IAdnInitializer {

    private static final String TAG = "VungleAdnInitializer";

    @Override
    public void preInitialize(Context context, int adnId, String appId, String key, InitializationCallback callback) {
        Log.i(TAG, "preInitialize: adnId=" + adnId + ", appId=" + appId);
        VungleManager vungleManager = VungleManager.getInstance();

        if (callback != null) {
            // The wrapper is registered before init is called so that a result delivered during
            // init is not missed; a null callback skips registration and init still runs.
            vungleManager.registerInitCallback(new OverseaLoadAdUtil.InitCallBack() {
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

        vungleManager.init(context, appId, key);
    }
}
