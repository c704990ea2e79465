/*
 * Acts as the start listener for the SDK. On success it starts the config manager with the SDK's
 * context and wraps the ADN listener in an AdnInitCallback, so that ADN completion also updates
 * the SDK's state and releases waiting listeners. On failure it reports the error, passes it to
 * the SDK's StartDispatcher and then fails the start requests that are still pending.
 */
package com.qq.e.tan.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import com.qq.e.tan.common.HandlerUtil;
import com.qq.e.tan.common.ThreadPools;
import com.qq.e.tan.config.ConfigManager;
import com.qq.e.tan.config.ConstantsHolder;
import com.qq.e.tan.managers.OnAdnInitListener;
import com.qq.e.tan.managers.OnStartListener;
import com.qq.e.tan.managers.TANAdSdk;
import com.qq.e.tan.util.AdError;

import java.util.concurrent.ExecutorService;

/**
 * SDK 启动监听：启动成功后启动配置管理器并登记一次消息队列空闲任务；
 * 启动失败时上报错误，并通知分发器与所有等待中的回调。
 *
 */
public final class SdkInitializer implements OnStartListener {

    public final TANAdSdk sdk;
    public final OnAdnInitListener adnListener;
    public final Context context;

    public SdkInitializer(TANAdSdk sdk, OnAdnInitListener adnListener, Context context) {
        this.sdk = sdk;
        this.adnListener = adnListener;
        this.context = context;
    }

    @Override
    public void onStartComplete() {
        ConfigManager configManager = ConstantsHolder.configManager;
        TANAdSdk sdkRef = this.sdk;
        Context ctx = sdkRef.context;
        InitializerHolder holder = new InitializerHolder(this);
        OnAdnInitListener callback = this.adnListener;
        // The context passed here comes from the SDK object, not from this object's own context
        // field.
        configManager.start(ctx, holder, new AdnInitCallback(sdkRef, callback));

        ExecutorService executorService = ThreadPools.executor;
        executorService.submit(() -> {
        });

        // 在主 Handler 所在线程的消息队列空闲时执行一次
        Runnable idleTask = () -> {
            MessageQueue queue = Looper.myQueue();
            // An idle handler that returns false is removed after its first call, so it runs once.
            queue.addIdleHandler(() -> {
                return false;
            });
        };
        Handler handler = HandlerUtil.mainHandler();
        // Posting the setup lets Looper.myQueue() run on the handler's own thread and return that
        // thread's queue.
        handler.post(idleTask);
    }

    @Override
    public void onStartFailed(AdError adError) {
        // Order: the failure is reported first, then the dispatcher's listener is notified on the
        // main thread, then the pending start requests are failed with the same error.
        TANAdSdk.reportStartFailure(this.sdk, adError);
        StartDispatcher dispatcher = this.sdk.starter;
        dispatcher.onStartFailed(adError);
        TANAdSdk.failPendingStarts(this.sdk, adError);
    }
}
