package com.tencent.luggage.wxa.ilinksupport;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game runtime SDK's handler of the server's "download the base library" messages: keeps each one.
 */
public final class WxaLibDownloadMessageHandler {
    private static final List<String> HANDLED = new ArrayList<>();

    private WxaLibDownloadMessageHandler() {
    }

    public static void handle(String content) {
        Log.i("WxaLibDownloadMessage", "handle " + content);
        synchronized (HANDLED) {
            HANDLED.add(content);
        }
    }
}
