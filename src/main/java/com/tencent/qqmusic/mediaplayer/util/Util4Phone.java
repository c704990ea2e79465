/*
 * True only when a fixed manufacturer name matches (case ignored) and the device runs API 26 or
 * later.
 */
package com.tencent.qqmusic.mediaplayer.util;

import android.os.Build;

public class Util4Phone {

    public static boolean isMatchHuaweiAboveAndroidO() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
