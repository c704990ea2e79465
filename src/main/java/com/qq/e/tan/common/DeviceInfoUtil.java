package com.qq.e.tan.common;

import android.content.Context;
import android.os.Build;

public final class DeviceInfoUtil {

    private DeviceInfoUtil() {
    }

    /**
     * One line naming the device and OS, e.g. "Google Pixel 7; Android 14 (34)".
     */
    public static String read(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }
}
