package com.vungle.ads;

/** Stand-in for the Vungle (Liftoff) SDK: see stubs.ads.StubAds. */
public final class AdConfig {
    private int adOrientation;

    public AdConfig() {
    }

    public void setAdOrientation(int orientation) {
        adOrientation = orientation;
    }
}
