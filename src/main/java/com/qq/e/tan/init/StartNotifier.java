/*
 * Calls onStartComplete on the one listener it holds; that listener must be non-null.
 */
package com.qq.e.tan.init;

import com.qq.e.tan.managers.OnStartListener;

/**
 * 单条 SDK 启动完成通知任务，通知一个启动监听。
 *
 */
public final class StartNotifier implements Runnable {

    public final OnStartListener listener;

    public StartNotifier(OnStartListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onStartComplete();
    }
}
