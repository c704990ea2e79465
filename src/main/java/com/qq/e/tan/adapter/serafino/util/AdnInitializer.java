/*
 * Starts the shared SerafinoManager during the host's pre-initialization step. When a callback is
 * given, it registers a bridge that reports init success or failure tagged with the caller's
 * adnId.
 */
package com.qq.e.tan.adapter.serafino.util;

import android.content.Context;
import android.util.Log;

import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.interfaces.IAdnInitializer;

/**
 * AdSurge SDK 广告联盟预初始化回调
 * <p>
 * 实现 {@link com.qq.e.tan.interfaces.IAdnInitializer} 接口，
 * 在 SDK 初始化成功后通过 callback 回调 {@code onInitSuccess(adnId)}，
 * 失败时回调 {@code onInitFail(adnId, code, msg)}。
 */
public class AdnInitializer implements IAdnInitializer {
    private static final String TAG = "AdSurgeAdnInitializer";

    @Override
    public void preInitialize(Context context, int adnId, String mediaId, String appKey,
            IAdnInitializer.InitializationCallback callback) {
        Log.i(TAG, "preInitialize: adnId=" + adnId + ", appId=" + mediaId);

        final SerafinoManager manager = SerafinoManager.getInstance();

        if (callback != null) {
            // Registered before init is called, so the bridge is in place when the manager
            // reports. adnId is captured from the method's arguments.
            manager.registerInitCallback(new OverseaLoadAdUtil.InitCallBack() {
                @Override
                public void onInitSuccess() {
                    callback.onInitSuccess(adnId);
                }

                @Override
                public void onInitFail(int errCode, String msg) {
                    callback.onInitFail(adnId, errCode, msg);
                }
            });
        }

        // Init runs even with a null callback, so the SDK still starts, but no result is forwarded
        // for this call.
        manager.init(context, mediaId, appKey);
    }
}
