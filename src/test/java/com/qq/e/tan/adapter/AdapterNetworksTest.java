/*
 * Runs two Robolectric tests for each network in the parameter table, against the server that
 * Backends.install sets up. The first drives the public rewarded, interstitial and banner ad
 * classes through load, show and close, and checks the listener events and their order. The second
 * builds the network's reward adapter by reflection for a "nofill-" unit and checks the first
 * event it raises. Both call start(), which returns early when the singleton SDK already reports a
 * finished start with a received config. Listener callbacks append strings to one synchronized
 * list, and await polls that list while draining the main looper.
 */
package com.qq.e.tan.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.qq.e.tan.adevent.AdEvent;
import com.qq.e.tan.api.TanAd;
import com.qq.e.tan.api.TanAdViewAdListener;
import com.qq.e.tan.api.TanInterstitialAdListener;
import com.qq.e.tan.api.TanRewardVideoAdListener;
import com.qq.e.tan.api.ads.TanAdView;
import com.qq.e.tan.api.ads.TanInterstitialAd;
import com.qq.e.tan.api.ads.TanRewardedAd;
import com.qq.e.tan.common.ClassLoaderUtil;
import com.qq.e.tan.config.ConfigManager;
import com.qq.e.tan.config.ConstantsHolder;
import com.qq.e.tan.interfaces.BaseRewardAd;
import com.qq.e.tan.managers.OnStartListener;
import com.qq.e.tan.managers.TANAdSdk;
import com.qq.e.tan.util.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.server.Backends;

/**
 * Each network's rewarded, interstitial and banner adapter, loaded and shown through the mediation
 * with the stand-in config ("<network>_rewarded" ...), and a "nofill" unit's load failure event.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdapterNetworksTest {
    /**
     * Each row holds the network key, which unit() and the reflective class name build on, and the
     * simple name of that network's rewarded adapter class under the "<network>.reward" package.
     * The name pattern puts the network key in each test's title.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> networks() {
        return Arrays.asList(new Object[][]{
                {"admob", "AdMobRewardVideoAdAdapter"}, {"applovin", "ApplovinRewardVideoAdAdapter"},
                {"bigo", "BigoRewardVideoAdAdapter"}, {"inmobi", "InMobiRewardVideoAdAdapter"},
                {"max", "MaxRewardVideoAdAdapter"}, {"meta", "MetaRewardVideoAdAdapter"},
                {"mintegral", "MtgRewardVideoAdAdapter"}, {"pangle", "PAGRewardVideoAdAdapter"},
                {"serafino", "SerafinoRewardVideoAdAdapter"}, {"tradplus", "TpRewardVideoAdAdapter"},
                {"vungle", "VungleRewardVideoAdAdapter"}});
    }

    private final String network;
    private final String rewardAdapter;
    /**
     * One list is shared by every Recorder the test creates and cleared between formats. It is
     * synchronized, so adds from callbacks and the reads in await go through one lock.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public AdapterNetworksTest(String network, String rewardAdapter) {
        this.network = network;
        this.rewardAdapter = rewardAdapter;
    }

    /**
     * One listener for all three formats that turns each callback into a string. Clicks record
     * nothing, so they cannot break the exact-order assertions. Failures carry their error code,
     * so a failed assertion shows which code came back.
     */
    private class Recorder implements TanRewardVideoAdListener, TanInterstitialAdListener, TanAdViewAdListener {
        @Override
        public void onAdLoaded(TanAd ad) {
            events.add("loaded");
        }

        @Override
        public void onAdLoadFailed(TanAd ad, AdError error) {
            events.add("loadFailed " + error.errorCode);
        }

        @Override
        public void onAdDisplayed(TanAd ad) {
            events.add("displayed");
        }

        @Override
        public void onAdClicked(TanAd ad) {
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

    /**
     * Runs at most 500 rounds. Each round runs the main looper's pending tasks and sleeps 10 ms,
     * which gives roughly five seconds of wall time. If the condition still fails after that, the
     * assertion fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts the SDK with the stand-in config, which pre-initialises every network in it. */
    private void start() throws InterruptedException {
        // Routes are installed before init, which uses the same fixed app id that TanTestSupport
        // uses.
        Backends.install();
        TANAdSdk sdk = TANAdSdk.getInstance();
        sdk.init(RuntimeEnvironment.getApplication(), "tan-test-app");
        ConfigManager manager = ConstantsHolder.configManager;
        // A startState of 2 together with a received config counts as already started, so no
        // second config request is sent.
        if (sdk.startState == 2 && manager.configReceived.get()) {
            return;
        }
        // Otherwise the start state and ConfigManager's request bookkeeping are cleared, so the
        // start call below sends the first config request again.
        sdk.startState = 0;
        manager.configReceived.set(false);
        manager.lastRequestTime = 0;
        manager.fetching = false;
        List<String> started = Collections.synchronizedList(new ArrayList<>());
        sdk.start(new OnStartListener() {
            @Override
            public void onStartComplete() {
                started.add("start");
            }

            @Override
            public void onStartFailed(AdError error) {
                started.add("failed");
            }
        }, adns -> started.add("adns"));
        // Waits for both callbacks, or stops early on a failure. The assertion then requires
        // exactly "start" followed by "adns", so a failure or a swapped order both fail the test.
        await(() -> started.size() >= 2 || started.contains("failed"));
        assertEquals(List.of("start", "adns"), started);
    }

    /**
     * AdMob units are named "tan_<format>" and every other network's are "<network>_<format>":
     * "bigo_rewarded" for bigo, "tan_banner" for admob.
     */
    private String unit(String format) {
        return network.equals("admob") ? "tan_" + format : network + "_" + format;
    }

    /**
     * Full-screen ads show in a Dialog, so the test closes the ad by dismissing the latest dialog,
     * which must still be showing. It then waits for the "closed" callback.
     */
    private void closeFullScreenAd() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        await(() -> events.contains("closed"));
    }

    @Test
    public void loadsAndShowsEachFormat() throws Exception {
        start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        TanRewardedAd rewarded = new TanRewardedAd(activity, unit("rewarded"));
        rewarded.setListener(new Recorder());
        rewarded.loadAd();
        await(() -> events.contains("loaded"));
        rewarded.showAd(activity);
        await(() -> events.contains("displayed"));
        closeFullScreenAd();
        // The reward may arrive after "closed", so it gets its own wait before the set check.
        await(() -> events.contains("reward"));
        // mintegral grants the reward when the ad closes, the others while it shows
        assertEquals(Set.of("loaded", "displayed", "reward", "closed"), new HashSet<>(events));
        // Only the first two events have a fixed order: loaded, then displayed.
        assertEquals(List.of("loaded", "displayed"), events.subList(0, 2));

        // The same list serves every format, so it is emptied before each new ad.
        events.clear();
        TanInterstitialAd interstitial = new TanInterstitialAd(activity, unit("interstitial"));
        interstitial.setListener(new Recorder());
        interstitial.loadAd();
        await(() -> events.contains("loaded"));
        interstitial.showAd(activity);
        await(() -> events.contains("displayed"));
        closeFullScreenAd();
        // The interstitial grants no reward, so the whole list is checked in exact order.
        assertEquals(List.of("loaded", "displayed", "closed"), events);

        events.clear();
        TanAdView banner = new TanAdView(activity, unit("banner"));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
        banner.setListener(new Recorder());
        banner.loadAd();
        await(() -> events.contains("displayed"));
        assertEquals(List.of("loaded", "displayed"), events);
        banner.destroy();
    }

    @Test
    public void noFillUnitFailsToLoad() throws Exception {
        start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // For example "com.qq.e.tan.adapter.bigo.reward.BigoRewardVideoAdAdapter" for the bigo
        // row.
        String className = "com.qq.e.tan.adapter." + network + ".reward." + rewardAdapter;
        // The adapter is loaded through ClassLoaderUtil and built with its (Context, String,
        // String, String) constructor. The strings are the app id "nofill-app", "nofill-<network>"
        // and a JSON config naming "nofill-unit".
        BaseRewardAd adapter = ClassLoaderUtil.loadClass(activity, className, BaseRewardAd.class)
                .getDeclaredConstructor(android.content.Context.class, String.class, String.class, String.class)
                .newInstance(activity, "nofill-app", "nofill-" + network, "{\"unit_id\":\"nofill-unit\"}");
        List<AdEvent> adEvents = Collections.synchronizedList(new ArrayList<>());
        // A method reference serves as the listener, so every AdEvent the adapter raises is
        // collected in order.
        adapter.setAdListener(adEvents::add);
        adapter.loadAd();
        await(() -> !adEvents.isEmpty());
        // The first event raised must have type 107, and afterwards the adapter must not report
        // itself valid.
        assertEquals(107, adEvents.get(0).getType());
        assertEquals(false, adapter.isValid());
    }
}
