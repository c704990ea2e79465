package com.qq.e.tan.adapter.inmobi.util;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;
import com.qq.e.tan.interfaces.IBidderTokenProvider;

import java.util.Map;

/**
 * Bidder token provider implementation for InMobi ADN.
 */
public class BidderTokenProviderImpl implements IBidderTokenProvider {

    /**
     * Get the version of the InMobi SDK
     * @return SDK version string
     */
    @Override
    public String getSDKVersion() {
        // The manager catches any exception from the SDK and returns "Unknown" instead.
        return InMobiManager.getSDKVersion();
    }

    /**
     * Waits for the InMobi SDK initialization if it is in progress
     *
     * @param context   the application context (not used)
     * @param appId     the application ID (not used)
     * @param extraInfo extra info (not used)
     * @param timeout   timeout in milliseconds
     * @return InMobi SDK initialization status
     */
    @Override
    public boolean ensureInitialized(Context context, String appId, String extraInfo, long timeout) {
        // Wait for initialization to complete or return status immediately based on current state
        return InMobiManager.getInstance().waitForInitialization(timeout);
    }

    /**
     * Get the bidder token from InMobi SDK
     *
     * @param context
     * @return the bidding token as a String
     */
    @Override
    public String getBidderToken(Context context) {
        // Get the bidding token from InMobi SDK
        Map<String, String> extras = InMobiUtils.getExtras();
        // Each call sends a fresh map of mediator extras from InMobiUtils.getExtras, with null as
        // the second argument.
        return InMobiSdk.getToken(extras, null);
    }

    @Override
    public boolean requiresInitialization() {
        // This always returns true, so the InMobi SDK is treated as needing initialization before
        // a token is fetched.
        return true;
    }
}
