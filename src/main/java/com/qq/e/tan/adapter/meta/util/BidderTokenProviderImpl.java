/*
 * Exposes Meta bidder tokens to the host by delegating to the init helper's static token call. It
 * reports that no initialization is needed, so ensureInitialized returns true without doing
 * anything. Its SDK version string is empty.
 */
package com.qq.e.tan.adapter.meta.util;

import android.content.Context;

import com.qq.e.tan.interfaces.IBidderTokenProvider;

public class BidderTokenProviderImpl implements IBidderTokenProvider {

    @Override
    public String getSDKVersion() {
        return "";
    }

    @Override
    public String getBidderToken(Context context) {
        return AudienceNetworkInitializeHelper.getBidderToken(context);
    }

    @Override
    public boolean requiresInitialization() {
        return false;
    }

    @Override
    public boolean ensureInitialized(Context context, String accountId, String data,
                                       long timeoutMillis) {
        return true;
    }

}
