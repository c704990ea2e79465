/*
 * Robolectric tests for the rewarded, interstitial and banner formats, each loaded by unit id
 * after TanTestSupport.start in setUp. One Recorder class implements all three listener interfaces
 * and appends every callback to the shared events list. This lets each test assert the exact
 * callback order and error codes. Full-screen ads are closed by dismissing the latest dialog, and
 * server-side effects are checked in the stub's recorded requests.
 */
package com.qq.e.tan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.tan.api.TanAd;
import com.qq.e.tan.api.TanAdViewAdListener;
import com.qq.e.tan.api.TanInterstitialAdListener;
import com.qq.e.tan.api.TanRewardVideoAdListener;
import com.qq.e.tan.api.ads.TanAdView;
import com.qq.e.tan.api.ads.TanInterstitialAd;
import com.qq.e.tan.api.ads.TanRewardedAd;
import com.qq.e.tan.util.AdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.server.AdBackend;
import stubs.server.StubServer;

/**
 * Load and show through mediation to the AdMob adapter and its stand-in, and the SDK's errors for
 * a no-fill waterfall and a show before load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TanAdFormatsTest {
    private Activity activity;
    /**
     * Synchronized so callbacks may append while the test thread polls. JUnit builds a fresh test
     * instance, and so a fresh list, for each test.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** Records every callback as "name" or "name code". */
    private class Recorder implements TanRewardVideoAdListener, TanInterstitialAdListener, TanAdViewAdListener {
        /**
         * Set on load so a test can read the network name of the ad that loaded.
         */
        public TanAd loaded;

        @Override
        public void onAdLoaded(TanAd ad) {
            loaded = ad;
            events.add("loaded");
        }

        @Override
        public void onAdLoadFailed(TanAd ad, AdError error) {
            // The code follows a space, so tests compare whole strings such as "loadFailed 1000".
            events.add("loadFailed " + error.errorCode);
        }

        @Override
        public void onAdDisplayed(TanAd ad) {
            events.add("displayed");
        }

        @Override
        public void onAdClicked(TanAd ad) {
            events.add("clicked");
        }

        @Override
        public void onReward(TanAd ad, Map<String, Object> map) {
            events.add("reward");
        }

        @Override
        public void onAdClosed(TanAd ad) {
            events.add("closed");
        }

        @Override
        public void onAdShowFailed(TanAd ad, AdError error) {
            events.add("showFailed " + error.errorCode);
        }
    }

    @Before
    public void setUp() throws Exception {
        TanTestSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void closeFullScreenAd() throws InterruptedException {
        // Full-screen formats are shown as a Dialog here. Dismissing it must make the SDK fire
        // onAdClosed, which is awaited.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        TanTestSupport.await(() -> events.contains("closed"));
    }

    @Test
    public void rewardedLoadsShowsRewardsAndCloses() throws Exception {
        TanRewardedAd ad = new TanRewardedAd(activity, "tan_rewarded");
        Recorder recorder = new Recorder();
        ad.setListener(recorder);
        ad.loadAd();
        TanTestSupport.await(() -> events.contains("loaded"));
        assertTrue(ad.isValid());
        assertEquals("Admob", recorder.loaded.getNetworkName());
        // the higher-priced of the two waterfall units wins
        assertEquals("ca-app-pub-test/rewarded-high", ad.adCore.winnerConfig.placementId);

        ad.showAd(activity);
        // Waits for the reward rather than the display, since the reward comes after displayed and
        // before closed in the expected order.
        TanTestSupport.await(() -> events.contains("reward"));
        closeFullScreenAd();
        assertEquals(List.of("loaded", "displayed", "reward", "closed"), events);
        // reward with server-side verification reaches the reward callback URL
        TanTestSupport.await(() -> StubServer.requests().stream().anyMatch(r -> r.path.endsWith("/reward_callback/v2")));
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        TanInterstitialAd ad = new TanInterstitialAd(activity, "tan_interstitial");
        ad.setListener(new Recorder());
        ad.loadAd();
        TanTestSupport.await(() -> events.contains("loaded"));
        ad.showAd(activity);
        TanTestSupport.await(() -> events.contains("displayed"));
        closeFullScreenAd();
        assertEquals(List.of("loaded", "displayed", "closed"), events);
        TanTestSupport.await(() -> StubServer.requests().stream().anyMatch(r -> r.path.startsWith(AdBackend.REPORT_PATH)));
    }

    @Test
    public void bannerLoadsIntoItsViewAndIsDisplayed() throws Exception {
        // Attached to the activity's content view before loading. After display, the banner is
        // expected to hold exactly one child view.
        TanAdView banner = new TanAdView(activity, "tan_banner");
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        banner.setListener(new Recorder());
        banner.loadAd();
        TanTestSupport.await(() -> events.contains("displayed"));
        assertEquals(List.of("loaded", "displayed"), events);
        assertEquals(1, banner.getChildCount());
        // The test expects a refresh interval of 30000 ms, that is 30 seconds.
        assertEquals(30000, banner.adCore.refreshIntervalMs);
        banner.destroy();
    }

    @Test
    public void biddingLayerRunsTheAuctionAndPicksAWinner() throws Exception {
        TanRewardedAd ad = new TanRewardedAd(activity, "tan_bidding");
        ad.setListener(new Recorder());
        ad.loadAd();
        // Waits for the first event of any kind, so a load failure shows up as a wrong list
        // instead of a timeout.
        TanTestSupport.await(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path.equals(AdBackend.AUCTION_PATH)
                && r.bodyText().contains("\"mediation_id\":\"tan_bidding\"")));
        // of the server bidders Liftoff and Mintegral, Mintegral bids the most in data/tan_auction.json
        assertEquals(204, ad.adCore.mediator.serverBiddingConfig.adnetId);
        assertEquals(3200000, ad.adCore.mediator.serverBiddingConfig.ecpm);
        // its 3.2 beats the waterfall and client bidding: the win notice of that auction reaches the server
        TanTestSupport.await(() -> StubServer.requests().stream().anyMatch(r -> r.path.equals(AdBackend.NOTICE_PATH + "win")
                && r.query.startsWith("adnet_id=204&")));
    }

    @Test
    public void noFillWaterfallFailsWithNoFill() throws Exception {
        TanRewardedAd ad = new TanRewardedAd(activity, "tan_nofill");
        ad.setListener(new Recorder());
        ad.loadAd();
        TanTestSupport.await(() -> !events.isEmpty());
        // An empty waterfall must give exactly one event, a load failure with code 1000, and leave
        // the ad invalid.
        assertEquals(List.of("loadFailed 1000"), events);
        assertEquals(false, ad.isValid());
    }

    @Test
    public void showBeforeLoadAndUnknownUnitGiveErrors() throws Exception {
        TanRewardedAd rewarded = new TanRewardedAd(activity, "tan_rewarded");
        rewarded.setListener(new Recorder());
        // showAd without a loadAd must report through onAdShowFailed with 7001 and no load event.
        rewarded.showAd(activity);
        TanTestSupport.await(() -> !events.isEmpty());
        assertEquals(List.of("showFailed 7001"), events);

        // Cleared so the second case is checked on its own; every Recorder still writes to this
        // same list.
        events.clear();
        TanInterstitialAd unknown = new TanInterstitialAd(activity, "no_such_unit");
        unknown.setListener(new Recorder());
        // A unit id absent from the config must fail the load with 2001.
        unknown.loadAd();
        TanTestSupport.await(() -> !events.isEmpty());
        assertEquals(List.of("loadFailed 2001"), events);
    }
}
