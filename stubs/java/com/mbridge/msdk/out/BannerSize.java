package com.mbridge.msdk.out;

/** Stand-in for the Mintegral (MBridge) SDK: see stubs.ads.StubAds. */
public final class BannerSize {
    private static final int MEDIUM_TYPE = 2;
    private static final int STANDARD_TYPE = 4;

    private final int type;
    private final int width;
    private final int height;

    public BannerSize(int type, int width, int height) {
        this.type = type;
        // the medium (300x250) and standard (320x50) types have their own size; others take the given one
        this.width = type == MEDIUM_TYPE ? 300 : type == STANDARD_TYPE ? 320 : width;
        this.height = type == MEDIUM_TYPE ? 250 : type == STANDARD_TYPE ? 50 : height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
