package com.bytedance.sdk.openadsdk.api.banner;

/** Stand-in for the Pangle SDK: see stubs.ads.StubAds. */
public final class PAGBannerRequest {
    final PAGBannerSize size;

    public PAGBannerRequest(PAGBannerSize size) {
        this.size = size;
    }
}
