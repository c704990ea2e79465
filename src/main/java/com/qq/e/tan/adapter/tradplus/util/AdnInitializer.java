/*
 * Starts TradPlus through the shared TradPlusManager for the host's channel setup, first
 * registering an InitCallBack that forwards the result tagged with the given adnId.
 */
package com.qq.e.tan.adapter.tradplus.util;

import android.content.Context;
import android.util.Log;

import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.interfaces.IAdnInitializer;

/**
 * TradPlus 广告渠道 SDK 初始化器。
 */
public class AdnInitializer implements IAdnInitializer {

    private static final String TAG = "TradPlusAdnInitializer";

    @Override
    public void preInitialize(final Context context, final int adnId, String appId, String appKey,
                              final InitializationCallback callback) {
        Log.i(TAG, "preInitialize: adnId=" + adnId + ", appId=" + appId);

        TradPlusManager manager = TradPlusManager.getInstance();

        // Without a callback, init still runs but its result is not forwarded. Registration
        // happens before init so the wrapper is in place when init starts.
        if (callback != null) {
            OverseaLoadAdUtil.InitCallBack initCallBack = new OverseaLoadAdUtil.InitCallBack() {
                @Override
                public void onInitSuccess() {
                    callback.onInitSuccess(adnId);
                }

                @Override
                public void onInitFail(int errorCode, String errorMessage) {
                    callback.onInitFail(adnId, errorCode, errorMessage);
                }
            };
            manager.registerInitCallback(initCallBack);
        }

        manager.init(context, appId, appKey);
    }
}
