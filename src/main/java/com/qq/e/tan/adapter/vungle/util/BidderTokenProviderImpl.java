/*
 * Supplies Vungle bidder tokens to the host: ensureInitialized waits for SDK init and stores the
 * time left from its budget, and getBidderToken then spends that remainder on a synchronous token
 * fetch.
 */
package com.qq.e.tan.adapter.vungle.util;

import android.content.Context;

import com.qq.e.tan.interfaces.IBidderTokenProvider;

/**
 * Bidder Token è·å–å®ç° - Vungle é€‚é…
 *
 * æ³¨æ„ï¼šå®ç°äº† IBidderTokenProvider æ¥å£
 */
public class BidderTokenProviderImpl implements IBidderTokenProvider {

    /**
     * Time left after the last ensureInitialized call; zero makes VungleManager fall back to its
     * default token timeout.
     */
    private long mRemainingTimeoutMs = 0;

    @Override
    public String getBidderToken(Context context) {
        return VungleManager.getBidderToken(context, mRemainingTimeoutMs);
    }

    @Override
    public String getSDKVersion() {
        return VungleManager.getSDKVersion();
    }

    @Override
    public boolean ensureInitialized(Context context, String appId, String appKey, long timeoutMs) {
        long remainingTimeout = VungleManager.getInstance().waitForInitialization(timeoutMs);
        if (remainingTimeout >= 0) {
            mRemainingTimeoutMs = remainingTimeout;
            return true;
        }
        mRemainingTimeoutMs = 0;
        return false;
    }

    @Override
    public boolean requiresInitialization() {
        return true;
    }
}
