/*
 * Builds a snapshot of the host app's identity and package details, and keeps a launch counter in
 * preferences. Each time the constructor runs it raises that counter, then reads package metadata
 * from the PackageManager.
 */
package com.qq.e.tan.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.qq.e.tan.common.PreferenceUtil;

public final class AppInfo {
    public final String appId;
    public final String sourceId;
    public final String packageName;
    public final long createdTime;
    public final int launchCount;
    public String versionName;
    public String appLabel;
    public int targetSdkVersion;

    public AppInfo(String appId, Context context, String sourceId) {
        this.appId = appId;
        this.sourceId = sourceId;
        packageName = context.getPackageName();
        createdTime = System.currentTimeMillis();
        // The stored count is read and then written back, so the first instance ever sees 0 and
        // gets 1, and the next gets 2.
        launchCount = PreferenceUtil.getPreferences().getInt("app_initial_count", 0) + 1;
        PreferenceUtil.putInt(launchCount, "app_initial_count");
        // If the lookup fails, versionName and appLabel stay null and targetSdkVersion stays 0.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionName = pi.versionName;
            appLabel = pi.applicationInfo.loadLabel(pm)
                    .toString();
            targetSdkVersion = pi.applicationInfo.targetSdkVersion;
        } catch (Exception ignored) {
        }
    }
}
