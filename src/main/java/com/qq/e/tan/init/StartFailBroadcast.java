/*
 * Passes the same AdError object to each listener in list order on the running thread; an empty
 * list sends nothing.
 */
package com.qq.e.tan.init;

import com.qq.e.tan.managers.OnStartListener;
import com.qq.e.tan.util.AdError;

import java.util.ArrayList;

/**
 * 批量启动失败通知任务，把共同错误通知到所有待回调的启动监听上。
 *
 */
public final class StartFailBroadcast implements Runnable {

    public final ArrayList listeners;
    public final AdError error;

    public StartFailBroadcast(ArrayList listeners, AdError error) {
        this.listeners = listeners;
        this.error = error;
    }

    @Override
    public void run() {
        for (OnStartListener listener : (ArrayList<OnStartListener>) listeners) {
            listener.onStartFailed(error);
        }
    }
}
