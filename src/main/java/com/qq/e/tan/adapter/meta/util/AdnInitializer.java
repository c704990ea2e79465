/*
 * Turns a host request to pre-initialize this ad network into a call on the shared Audience
 * Network init helper. If a callback is given, it is wrapped so that each success or failure is
 * reported with the adnId. The wrapper is registered with the singleton before init starts.
 */
package com.qq.e.tan.adapter.meta.util;

import android.content.Context;
import android.util.Log;

import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.interfaces.IAdnInitializer;

public class AdnInitializer implements IAdnInitializer {

    private static final String TAG = "MetaAdnInitializer";

    @Override
    public void preInitialize(Context context, int adnId,
                              String appId, String data,
                              InitializationCallback cb) {
        Log.i(TAG, "preInitialize: adnId=" + adnId + ", appId=" + appId);

        AudienceNetworkInitializeHelper helper =
            AudienceNetworkInitializeHelper.getInstance();

        // A null callback skips registration only; init below still runs.
        if (cb != null) {
            helper.registerInitCallback(new OverseaLoadAdUtil.InitCallBack() {
                @Override
                public void onInitSuccess() {
                    cb.onInitSuccess(adnId);
                }

                @Override
                public void onInitFail(int errorCode, String errorMsg) {
                    cb.onInitFail(adnId, errorCode, errorMsg);
                }
            });
        }

        helper.init(context, appId, data);
    }
}
