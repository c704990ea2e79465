package com.tencent.luggage.wxa.appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.tencent.luggage.wxa.util.AppContextHolder;

/**
 * Stand-in for the game runtime SDK's host version info: the host package's version name.
 */
public final class AppVersionInfo {
    private AppVersionInfo() {
    }

    public static String getVersionName() {
        Context ctx = AppContextHolder.getContext();
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
