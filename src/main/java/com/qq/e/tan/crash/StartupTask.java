package com.qq.e.tan.crash;

import com.qq.e.tan.runtime.SdkConfig;

/**
 * First task of the crash worker: makes sure the crash directory exists.
 */
public final class StartupTask implements Runnable {

    @Override
    public void run() {
        if (SdkConfig.cacheDir != null) {
            SdkConfig.cacheDir.mkdirs();
        }
    }
}
