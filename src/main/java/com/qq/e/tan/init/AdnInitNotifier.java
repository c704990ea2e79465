/*
 * Delivers one result list to one listener when run, passing a fresh copy so the listener cannot
 * change the list held here; the listener must be non-null.
 */
package com.qq.e.tan.init;

import com.qq.e.tan.managers.OnAdnInitListener;

import java.util.ArrayList;

/**
 * 单条初始化回调通知任务，用于将 ADN 初始化完成的结果推送到指定监听上。
 *
 */
public final class AdnInitNotifier implements Runnable {

    public final OnAdnInitListener listener;
    public final ArrayList list;

    public AdnInitNotifier(OnAdnInitListener listener, ArrayList list) {
        this.listener = listener;
        this.list = list;
    }

    @Override
    public void run() {
        listener.onAdnInitComplete(new ArrayList(list));
    }
}
