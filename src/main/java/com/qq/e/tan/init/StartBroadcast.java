/*
 * Calls onStartComplete on each listener in list order, on whichever thread runs this task; an
 * empty list does nothing.
 */
package com.qq.e.tan.init;

import com.qq.e.tan.managers.OnStartListener;

import java.util.ArrayList;

/**
 * 批量启动完成通知任务，一次性向所有待通知的启动监听推送通知。
 *
 */
public final class StartBroadcast implements Runnable {

    public final ArrayList listeners;

    public StartBroadcast(ArrayList listeners) {
        this.listeners = listeners;
    }

    @Override
    public void run() {
        for (OnStartListener listener : (ArrayList<OnStartListener>) listeners) {
            listener.onStartComplete();
        }
    }
}
