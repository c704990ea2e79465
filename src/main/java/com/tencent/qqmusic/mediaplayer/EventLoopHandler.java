package com.tencent.qqmusic.mediaplayer;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * One shared event thread on which the players post their callbacks.
 */
public class EventLoopHandler {
    private static HandlerThread sEventThread;

    public static synchronized Looper getEventLooper() {
        if (sEventThread == null) {
            sEventThread = new HandlerThread("QQMusicPlayer_Event");
            sEventThread.start();
        }
        return sEventThread.getLooper();
    }
}
