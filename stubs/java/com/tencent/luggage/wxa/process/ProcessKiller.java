package com.tencent.luggage.wxa.process;

import android.util.Log;

/**
 * Stand-in for the game runtime SDK's game-process killer: the stand-in has no game processes, so a kill is logged.
 */
public final class ProcessKiller {
    private static final ProcessKiller INSTANCE = new ProcessKiller();

    public static ProcessKiller getInstance() {
        return INSTANCE;
    }

    public void kill(KillType type) {
        Log.i("ProcessKiller", "kill game processes: " + type);
    }
}
