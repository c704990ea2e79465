/*
 * Both callbacks return as soon as their task is posted. The listener field is read only when the
 * task runs on the main thread.
 */
package com.qq.e.tan.init;

import com.qq.e.tan.common.HandlerUtil;
import com.qq.e.tan.managers.OnStartListener;
import com.qq.e.tan.util.AdError;

/**
 * SDK 启动事件分发器，将启动成功 / 失败回调统一切换到主线程再通知监听。
 *
 */
public final class StartDispatcher implements OnStartListener {

    public OnStartListener listener;

    @Override
    public void onStartComplete() {
        HandlerUtil.runOnMainThread(new StartCompleteTask(this));
    }

    @Override
    public void onStartFailed(AdError error) {
        HandlerUtil.runOnMainThread(new StartFailedTask(this, error));
    }
}
