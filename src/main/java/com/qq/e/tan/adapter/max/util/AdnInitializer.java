/*
 * Pre-initializes Max through the shared MaxManager, optionally bridging the caller's callback so
 * each init result arrives tagged with the adnId.
 */
package com.qq.e.tan.adapter.max.util;

import android.content.Context;
import android.util.Log;

import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.interfaces.IAdnInitializer;

/**
 * <p>
 * Max广告网络预初始化实现类，用于提前初始化Max SDK。
 * </p>
 */
public class AdnInitializer implements IAdnInitializer {
    
    private static final String TAG = "MaxAdnInitializer";
    
    @Override
    public void preInitialize(
        Context context,
        int adnId,
        String appId,
        String ext,
        final InitializationCallback callback
    ) {
        Log.i(TAG, "preInitialize: adnId=" + adnId + ", appId=" + appId + ", ext=" + ext);
        
        MaxManager maxManager = MaxManager.getInstance();
        
        // 如果有回调，通过回调桥接机制注册初始化监听器
        if (callback != null) {
            // Registered before init is called. Each MaxManager result is forwarded with the adnId
            // captured from this call. With a null callback, init still runs but no one is
            // notified.
            maxManager.registerInitCallback(new OverseaLoadAdUtil.InitCallBack() {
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
        
        // 委托给Manager进行初始化
        maxManager.init(context, appId, ext);
    }
}
