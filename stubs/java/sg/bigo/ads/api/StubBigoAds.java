package sg.bigo.ads.api;

import android.app.Activity;
import android.util.Log;

import java.util.function.Supplier;

import stubs.ads.StubAds;

/**
 * Stand-in for the Bigo Ads SDK: the shared part of the stand-ins' loaders and full-screen ads. See
 * stubs.ads.StubAds.
 */
public abstract class StubBigoAds {
    final String slotId;
    AdInteractionListener listener;

    StubBigoAds(String slotId) {
        this.slotId = slotId;
    }

    static <T> void load(final String slotId, final AdLoadListener<T> listener, final Supplier<T> ad) {
        StubAds.post(() -> {
            if (listener == null) {
                return;
            }
            if (StubAds.noFill(slotId)) {
                listener.onError(new AdError(AdError.ERROR_CODE_NO_FILL, StubAds.NO_FILL_MESSAGE));
            } else {
                listener.onAdLoaded(ad.get());
            }
        });
    }

    void showFullScreen(Activity activity, int color) {
        if (activity == null) {
            activity = StubAds.currentActivity();
        }
        if (activity == null) {
            Log.e("BigoAdSdk", "No activity to show the ad in");
            return;
        }
        StubAds.showFullScreen(activity, slotId, color, () -> {
            if (listener == null) {
                return;
            }
            listener.onAdOpened();
            listener.onAdImpression();
            // The reward comes as soon as the ad shows, unlike the real SDK, which rewards only
            // once the video is watched.
            if (listener instanceof RewardAdInteractionListener) {
                ((RewardAdInteractionListener) listener).onAdRewarded();
            }
        }, () -> {
            if (listener != null) {
                listener.onAdClosed();
            }
        });
    }

    public boolean isExpired() {
        // Always false here, unlike the real SDK, whose loaded ads expire after a time.
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
