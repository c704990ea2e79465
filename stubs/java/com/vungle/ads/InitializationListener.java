package com.vungle.ads;

/** Stand-in for the Vungle (Liftoff) SDK: see stubs.ads.StubAds. */
public interface InitializationListener {
    void onSuccess();

    void onError(VungleError error);
}
