package sg.bigo.ads;

/** Stand-in for the Bigo Ads SDK: see stubs.ads.StubAds. */
public enum ConsentOptions {
    GDPR,
    CCPA,
    COPPA
}
