/*
 * Runnable that reads ANDROID_ID into DeviceIdCache.cachedValue.
 */
package com.qq.e.tan.util;

import android.content.Context;
import android.provider.Settings;

import com.qq.e.tan.common.Logger2;

/**
 * Reads the ANDROID_ID into DeviceIdCache.
 */
public final class DeviceIdCollector implements Runnable {
    public final Context context;

    public DeviceIdCollector(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null id is stored as "", so a value is non-null once the read succeeded.
            DeviceIdCache.cachedValue = id == null ? "" : id;
        } catch (Throwable t) {
            Logger2.log(1, "b", "read device id failed: " + t);
        }
    }
}
