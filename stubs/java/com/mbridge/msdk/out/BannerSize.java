package com.mbridge.msdk.out;

/** Stand-in for the Mintegral (MBridge) SDK: see stubs.ads.StubAds. */
public final class BannerSize {
    private final int type;
    private final int width;
    private final int height;

    public BannerSize(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }
}
