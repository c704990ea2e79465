package sg.bigo.ads.api;

import android.view.View;
import android.widget.FrameLayout;

import stubs.ads.StubAds;

/** Stand-in for the Bigo Ads SDK: see stubs.ads.StubAds. */
public final class BannerAd extends StubBigoAds {
    private final FrameLayout view;

    BannerAd(String slotId, AdSize size) {
        super(slotId);
        view = new FrameLayout(StubAds.appContext());
        StubAds.fillBanner(view, slotId, size.getWidth(), size.getHeight(), () -> {
            if (listener != null) {
                listener.onAdImpression();
            }
        });
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View adView() {
        return view;
    }
}
