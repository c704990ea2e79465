/*
 * Two fixed sizes, as width and height in dp.
 */
package com.applovin.sdk;

/** Stand-in for the AppLovin SDK (AppLovin and MAX): see stubs.ads.StubAds. */
public final class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize(320, 50);
    public static final AppLovinAdSize MREC = new AppLovinAdSize(300, 250);

    private final int width;
    private final int height;

    private AppLovinAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
