package com.qq.e.tan.adapter.bigo.util;

import android.content.Context;
import android.util.Log;

import com.qq.e.tan.adapter.util.OverseaLoadAdUtil;
import com.qq.e.tan.interfaces.IAdnInitializer;

/**
 * Bigo 广告变现 ADN 预初始化器
 * <p>
 * 实现 {@link IAdnInitializer} 接口，用于在广告加载前预初始化 Bigo SDK
 *
 * @see IAdnInitializer
 * @see BigoManager
 */
public class AdnInitializer implements IAdnInitializer {

    private static final String TAG = "BigoAdnInitializer";

    /**
     * 预初始化 Bigo SDK
     * <p>
     * 初始化结果通过 callback 通知。
     *
     * @param context    Application 上下文
     * @param adnId      ADN 渠道 ID
     * @param appId      Bigo 的 App ID
     * @param config     SDK 配置（此适配器忽略此参数）
     * @param callback   初始化回调，可为 null
     */
    @Override
    public void preInitialize(
            Context context,
            int adnId,
            String appId,
            String config,
            InitializationCallback callback) {
        Log.i(TAG, "preInitialize: adnId=" + adnId + ", appId=" + appId);

        BigoManager manager = BigoManager.getInstance();

        // 注册回调
        if (callback != null) {
            // Wraps the caller's callback so each result carries adnId, which the shared init
            // callback lacks. It is registered before init is triggered below, so it is already in
            // place when init runs. A null callback still lets init run.
            manager.registerInitCallback(new OverseaLoadAdUtil.InitCallBack() {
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

        // 触发初始化
        manager.init(context, appId, config);
    }
}
