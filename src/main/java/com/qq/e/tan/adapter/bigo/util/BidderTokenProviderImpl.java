package com.qq.e.tan.adapter.bigo.util;

import android.content.Context;

import com.qq.e.tan.interfaces.IBidderTokenProvider;

/**
 * Bigo 广告变现 ADN 的 Token 生成工具类
 * <p> 为什么要有这个工具类？
 * Bigo 广告变现 ADN 的 Token 生成需要先初始化 SDK，而初始化 SDK 是一个异步操作，
 * 因此，需要一个工具类来处理这个异步操作，并生成最终的 Token。
 */
public class BidderTokenProviderImpl implements IBidderTokenProvider {

    @Override
    public String getSDKVersion() {
        return "";
    }

    @Override
    public boolean ensureInitialized(
            Context context,
            String placementId,
            String appId,
            long timeoutMillis
    ) {
        // Only the timeout is used. This waits but never starts init, so it returns false at once
        // if init was never started or has failed.
        return BigoManager.getInstance().waitForInitialization(timeoutMillis);
    }

    @Override
    public String getBidderToken(Context context) {
        return BigoManager.getBidderToken();
    }

    @Override
    public boolean requiresInitialization() {
        return true;
    }
}
