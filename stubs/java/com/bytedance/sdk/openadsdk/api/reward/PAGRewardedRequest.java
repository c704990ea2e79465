package com.bytedance.sdk.openadsdk.api.reward;

/** Stand-in for the Pangle SDK: see stubs.ads.StubAds. */
public final class PAGRewardedRequest {
    public PAGRewardedRequest() {
    }
}
