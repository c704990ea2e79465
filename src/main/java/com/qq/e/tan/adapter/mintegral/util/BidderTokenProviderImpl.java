/*
 * Exposes Mintegral's SDK version and bidder token to the host by delegating to MintegralManager's
 * static helpers; it reports that no initialization is required, and ensureInitialized returns
 * true without using its arguments or timeout.
 */
package com.qq.e.tan.adapter.mintegral.util;

import android.content.Context;

import com.qq.e.tan.interfaces.IBidderTokenProvider;

public class BidderTokenProviderImpl implements IBidderTokenProvider {

    @Override
    public String getSDKVersion() {
        return MintegralManager.getSDKVersion();
    }

    @Override
    public String getBidderToken(Context context) {
        return MintegralManager.getBidderToken(context);
    }

    @Override
    public boolean ensureInitialized(Context context, String appId, String ext, long timeoutMillis) {
        return true;
    }

    @Override
    public boolean requiresInitialization() {
        return false;
    }
}
