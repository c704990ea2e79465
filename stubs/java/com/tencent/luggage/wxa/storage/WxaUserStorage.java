package com.tencent.luggage.wxa.storage;

import com.tencent.luggage.wxa.util.AppContextHolder;

import java.io.File;

/**
 * Stand-in for the game runtime SDK's per-user game storage: filesDir/wxa_standin/users/&lt;uin&gt;/&lt;appId&gt;.
 */
public final class WxaUserStorage {
    private WxaUserStorage() {
    }

    public static String getUserDirPath(String uin, String appId) {
        return new File(AppContextHolder.getContext().getFilesDir(), "wxa_standin/users/" + uin + "/" + appId)
                .getAbsolutePath();
    }
}
