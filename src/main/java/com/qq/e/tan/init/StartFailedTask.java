/*
 * Like StartCompleteTask, this reads the dispatcher's listener only when it runs, then passes the
 * stored error to it; if no listener is set at that moment, the error is dropped.
 */
package com.qq.e.tan.init;

import com.qq.e.tan.managers.OnStartListener;
import com.qq.e.tan.util.AdError;

/**
 * 将 SDK 启动失败事件及错误转发给分发器当前设置的监听。
 *
 */
public final class StartFailedTask implements Runnable {

    public final StartDispatcher controller;
    public final AdError error;

    public StartFailedTask(StartDispatcher controller, AdError error) {
        this.controller = controller;
        this.error = error;
    }

    @Override
    public void run() {
        OnStartListener listener = controller.listener;
        if (listener != null) {
            listener.onStartFailed(error);
        }
    }
}
