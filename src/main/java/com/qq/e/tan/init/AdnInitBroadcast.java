/*
 * Runs on the thread that executes it and hands the same list of initialized ADN names to every
 * listener in the shared list, giving each listener its own fresh copy.
 */
package com.qq.e.tan.init;

import com.qq.e.tan.managers.OnAdnInitListener;

import java.util.ArrayList;

/**
 * 批量初始化完成通知任务，依次把结果副本推送到所有待通知的监听上。
 *
 */
public final class AdnInitBroadcast implements Runnable {

    public final ArrayList listeners;
    public final ArrayList adns;

    public AdnInitBroadcast(ArrayList listeners, ArrayList adns) {
        this.listeners = listeners;
        this.adns = adns;
    }

    @Override
    public void run() {
        // Listeners are called in list order, and an empty list does nothing; a new copy per call
        // keeps one listener's edits from reaching the next.
        for (OnAdnInitListener listener : (ArrayList<OnAdnInitListener>) listeners) {
            listener.onAdnInitComplete(new ArrayList<String>(adns));
        }
    }
}
