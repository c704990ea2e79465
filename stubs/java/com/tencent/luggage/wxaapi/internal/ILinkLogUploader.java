package com.tencent.luggage.wxaapi.internal;

import android.util.Log;

import com.tencent.ilink.network.IlinkPullLogCmd;

/**
 * Stand-in for the game runtime SDK's log uploader for the server's pull-log command: the stand-in keeps no log files
 * to send, so the command is logged.
 */
public final class ILinkLogUploader {
    private ILinkLogUploader() {
    }

    public static void upload(IlinkPullLogCmd cmd, long uin) {
        Log.i("ILinkLogUploader", "pull log command of " + cmd.getData().length + " bytes for uin " + uin);
    }
}
