package com.tencent.ilink;

import android.util.Log;

import com.tencent.ilink.base.IlinkLogConfig;

/**
 * Stand-in for the ilink SDK's log manager: logs go to logcat; the log directory is only remembered.
 */
public final class IlinkLogManager {
    private static final IlinkLogManager INSTANCE = new IlinkLogManager();
    private String dir;

    public static IlinkLogManager getInstance() {
        return INSTANCE;
    }

    public void init(IlinkLogConfig config) {
        Log.i("IlinkLogManager", "init level=" + config.getLevel());
    }

    public void open(String dir, String prefix) {
        this.dir = dir;
    }
}
