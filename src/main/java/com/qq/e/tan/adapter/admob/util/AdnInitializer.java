/*
 * Preinitializes AdMob for the host SDK by forwarding to the shared AdmobManager. An optional
 * callback is wrapped so that results from the manager's callback carry this network's adnId.
 */
package com.qq.e.tan.adapter.admob.util;

import android.content.Context;
import android.util.Log;

import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.interfaces.IAdnInitializer;

/**
 * AdMob广告平台初始化器，提供SDK预初始化能力
 * Google AdMob Advertising Platform Initializer, provides SDK preinitialization capability
 */
public class AdnInitializer implements IAdnInitializer {
    
    private static final String TAG = "AdMobAdnInitializer";
    
    @Override
    public void preInitialize(Context context, int adnId, String appId, String appKey, InitializationCallback callback) {
        Log.i(TAG, "preInitialize: adnId=" + adnId + ", appId=" + appId);
        
        AdmobManager manager = AdmobManager.getInstance();
        
        // The wrapper is registered before init runs, so it is already in place when init reports
        // success or failure. With a null callback, init still runs but nothing is registered.
        if (callback != null) {
            manager.registerInitCallback(new OverseaLoadAdUtil.InitCallBack() {
                @Override
                public void onInitSuccess() {
                    callback.onInitSuccess(adnId);
                }
                
                @Override
                public void onInitFail(int code, String msg) {
                    callback.onInitFail(adnId, code, msg);
                }
            });
        }
        
        // appId goes in as funcId and appKey as extInfo. AdmobManager.init reads neither string;
        // it uses only the context and the privacy settings.
        manager.init(context, appId, appKey);
    }
}
