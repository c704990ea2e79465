/*
 * Runnable that refills JsonBuilder's shared device block, so the refresh can run on any executor.
 */
package com.qq.e.tan.util;

import android.content.Context;

import com.qq.e.tan.request.JsonBuilder;

/**
 * Refreshes the device block that requests carry.
 */
public final class DeviceInfoCollector implements Runnable {
    public final Context context;

    public DeviceInfoCollector(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        JsonBuilder.refreshDeviceInfo();
    }
}
