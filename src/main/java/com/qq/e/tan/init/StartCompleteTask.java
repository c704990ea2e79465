/*
 * Reads the dispatcher's listener when the task runs, not when it is built, so a listener set
 * after posting is still used; a null listener means nothing happens.
 */
package com.qq.e.tan.init;

import com.qq.e.tan.managers.OnStartListener;

/**
 * 将 SDK 启动成功事件转发给分发器当前设置的监听。
 *
 */
public final class StartCompleteTask implements Runnable {

    public final StartDispatcher controller;

    public StartCompleteTask(StartDispatcher controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        OnStartListener listener = controller.listener;
        if (listener != null) {
            listener.onStartComplete();
        }
    }
}
