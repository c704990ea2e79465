package sg.bigo.ads;

import android.content.Context;

import sg.bigo.ads.api.AdConfig;
import stubs.ads.StubAds;

/** Stand-in for the Bigo Ads SDK: see stubs.ads.StubAds. */
public final class BigoAdSdk {
    private BigoAdSdk() {
    }

    public interface InitListener {
        void onInitialized();
    }

    /** Init always succeeds. */
    public static void initialize(Context context, AdConfig config, InitListener listener) {
        StubAds.rememberContext(context);
        if (listener != null) {
            StubAds.post(listener::onInitialized);
        }
    }

    /**
     * Does nothing here; the real SDK records the consent for that option.
     */
    public static void setUserConsent(Context context, ConsentOptions option, boolean consent) {
    }

    public static String getSDKVersionName() {
        return "5.1.0";
    }

    public static String getBidderToken() {
        return StubAds.bidderToken("bigo");
    }
}
