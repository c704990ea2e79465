/*
 * Each test opens a game page for one app id, calls ad JS APIs by name through the bridge, and
 * checks the immediate Result and the events sent back later. openGamePage records the size of the
 * shared event list, and the helpers read only this game's events after that mark. A show call
 * starts a transparent host Activity that Robolectric only records. showInHost therefore builds
 * that host, waits for a given event and dismisses the ad dialog to drive the close path.
 */
package com.tencent.wxa.extendad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qq.e.tan.debugger.DebuggerActivity;
import com.tencent.luggage.wxaapi.WxaExtendApiJSBridge;
import com.tencent.luggage.wxaapi.WxaExtendApiJSBridge.Event;
import com.tencent.luggage.wxaapi.WxaExtendApiJSBridge.Result;
import com.tencent.luggage.wxaapi.internal.WxaGamePageActivity;
import com.tencent.wagameglobal.AdPlatformConfigs;
import com.tencent.wagameglobal.module.ModuleManager;
import com.tencent.wxa.extendad.banner.BannerAdContainer;
import com.tencent.wxa.extendbase.ad.AdCommonUtils;
import com.tencent.wxa.extendbase.ad.AdTransparentActivity;
import com.tencent.wxa.extendbase.provider.AdModuleProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.Backends;

/**
 * The ad JS APIs called by name through the runtime stand-in's bridge from a game page: answers and the JS events
 * that come back, down to the ad SDK and its stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJsApiTest {
    /**
     * Every invoke passes this app id, and eventList keeps only events carrying it.
     */
    private static final String APP_ID = "wxgame0001";
    private Activity page;
    /**
     * Index into the bridge's event list at test start; entries before it are ignored by the
     * helpers.
     */
    private int firstEvent;

    @BeforeClass
    public static void backends() {
        Backends.install();
    }

    @Before
    public void openGamePage() {
        Intent intent = new Intent().putExtra(WxaGamePageActivity.EXTRA_APP_ID, APP_ID);
        page = Robolectric.buildActivity(WxaGamePageActivity.class, intent).setup().get();
        firstEvent = WxaExtendApiJSBridge.current().getSentEvents().size();
    }

    private static Result invoke(String api, String json) {
        return WxaExtendApiJSBridge.current().invoke(APP_ID, api, json);
    }

    /** Names of this game's events since the test began. */
    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (Event e : eventList()) {
            names.add(e.name);
        }
        return names;
    }

    private List<Event> eventList() {
        List<Event> all = WxaExtendApiJSBridge.current().getSentEvents();
        List<Event> mine = new ArrayList<>();
        // Leaves out entries from before this test and events for other app ids.
        for (Event e : all.subList(firstEvent, all.size())) {
            if (APP_ID.equals(e.appId)) {
                mine.add(e);
            }
        }
        return mine;
    }

    /**
     * Returns the first matching event since the test began, or null if none has come.
     */
    private Event event(String name) {
        for (Event e : eventList()) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    private static void await(BooleanSupplier done, Object state) throws InterruptedException {
        // Runs at most 500 rounds, each advancing the looper up to 50 ms and sleeping 10 ms of
        // real time, so it gives up after about 5 s of real time plus the time spent idling.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // A last idle flushes work posted just before the final check, and the failure message
        // carries the given state, such as the events so far.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out " + state, done.getAsBoolean());
    }

    /** Opens the transparent host the show call started, which shows the ad; the ad is closed once `until` came. */
    private AdTransparentActivity showInHost(String until) throws InterruptedException {
        // The show call recorded a host start on the game page rather than opening the host
        // itself.
        Intent host = shadowOf(page).getNextStartedActivity();
        assertEquals(AdTransparentActivity.class.getName(), host.getComponent().getClassName());
        AdTransparentActivity activity = Robolectric.buildActivity(AdTransparentActivity.class, host).setup().get();
        await(() -> events().contains(until), events());
        // The ad appears as the latest dialog, and dismissing it is what lets the close events
        // follow.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        return activity;
    }

    private static void assertSameAd(JSONObject expected, JSONObject actual) throws Exception {
        // Only these four fields identify the ad, so other fields such as gaid may differ.
        for (String key : new String[] {"adProviderName", "adPositionId", "ecpm", "adChannelType"}) {
            assertEquals(key, expected.get(key), actual.get(key));
        }
    }

    @Test
    public void rewardAdPreloadValidShowRewardClose() throws Exception {
        // Before any preload the reward ad is not set up, so show fails with this message.
        Result early = invoke("showGameRewardAd", "{}");
        assertFalse(early.isOk());
        assertEquals("errMsg = reward ad not initialized, errCode = -1", early.msg);

        Result preload = invoke("preloadGameRewardAd", "{\"positionId\":\"tan_rewarded\",\"userId\":\"u1\"}");
        assertTrue(preload.isOk());
        // needWaitForEvent tells the game that the real outcome comes later as an event, which is
        // awaited next.
        assertTrue(preload.data.getBoolean("needWaitForEvent"));
        assertEquals("onVideoCached", preload.data.getString("result"));
        await(() -> events().contains("onGameRewardAdLoaded"), events());

        Result valid = invoke("gameRewardAdIsValid", "{\"positionId\":\"tan_rewarded\"}");
        assertTrue(valid.isOk());
        assertEquals("Admob", valid.data.getString("adProviderName"));
        assertEquals("AdSurge_Mediation", valid.data.getString("adChannelType"));
        // The validity answer and the load event must describe the same ad.
        assertSameAd(valid.data, event("onGameRewardAdLoaded").data);
        // the advertising id is fetched on a thread once the SDK is up
        await(() -> !AdCommonUtils.INSTANCE.getGaid().isEmpty(), "gaid");
        // Even without a positionId, the validity check answers and includes the gaid fetched
        // earlier.
        assertEquals(AdCommonUtils.INSTANCE.getGaid(), invoke("gameRewardAdIsValid", "{}").data.getString("gaid"));

        Result show = invoke("showGameRewardAd", "{\"volumeOn\":false}");
        assertTrue(show.isOk());
        assertEquals("onAdShow", show.data.getString("result"));
        // The reward event comes before close, so the host is run until the reward arrives and
        // only then is the dialog dismissed.
        AdTransparentActivity host = showInHost("onGameRewardReceived");
        await(() -> events().contains("onGameRewardAdClose"), events());
        // Checks the exact order (load, show, expose, reward, close) with no other events from
        // this game.
        assertEquals(List.of("onGameRewardAdLoaded", "onGameRewardAdShow", "onGameRewardAdExpose",
                "onGameRewardReceived", "onGameRewardAdClose"), events());
        assertSameAd(valid.data, event("onGameRewardAdClose").data);
        // Closing the ad finishes the transparent host.
        assertTrue(host.isFinishing());
        // A shown ad is used up, so the validity check now fails.
        assertFalse(invoke("gameRewardAdIsValid", "{}").isOk());
    }

    @Test
    public void interstitialAdPreloadValidShowClose() throws Exception {
        Result preload = invoke("preloadGameInterAd", "{\"positionId\":\"tan_interstitial\"}");
        assertTrue(preload.isOk());
        assertEquals("onInterAdCached", preload.data.getString("result"));
        await(() -> events().contains("onGameInterAdLoaded"), events());

        Result valid = invoke("gameInterAdIsValid", "{}");
        assertTrue(valid.isOk());
        assertSameAd(valid.data, event("onGameInterAdLoaded").data);

        assertTrue(invoke("showGameInterAd", "{}").isOk());
        showInHost("onGameInterAdShow");
        await(() -> events().contains("onGameInterAdClose"), events());
        assertEquals(List.of("onGameInterAdLoaded", "onGameInterAdShow", "onGameInterAdExpose", "onGameInterAdClose"),
                events());

        // After the interstitial has closed, a second show fails with the channel-not-initialized
        // message.
        Result again = invoke("showGameInterAd", "{}");
        assertFalse(again.isOk());
        assertEquals("errMsg = ad channel not initialized, errCode = -1", again.msg);
    }

    @Test
    public void noFillPositionFailsToLoad() throws Exception {
        // A preload without a positionId is refused at once.
        assertFalse(invoke("preloadGameRewardAd", "{}").isOk());

        // A no-fill position is accepted at first; the failure comes later as an event with
        // errCode -8.
        assertTrue(invoke("preloadGameRewardAd", "{\"positionId\":\"tan_nofill\"}").isOk());
        await(() -> events().contains("onGameRewardAdLoadFailed"), events());
        JSONObject failed = event("onGameRewardAdLoadFailed").data;
        assertEquals(-8, failed.getInt("errCode"));
        // A failed load leaves nothing valid, so both the check and show fail.
        assertFalse(invoke("gameRewardAdIsValid", "{}").isOk());
        assertFalse(invoke("showGameRewardAd", "{}").isOk());
    }

    @Test
    public void bannerShowsOverGamePageAndIsDestroyed() throws Exception {
        Result show = invoke("showGameBannerAd",
                "{\"adPositionId\":\"tan_banner\",\"bannerId\":\"b1\",\"posX\":0,\"posY\":100,\"width\":320,\"height\":50}");
        assertTrue(show.isOk());
        assertTrue(show.data.getBoolean("needWaitForEvent"));
        // The banner enters the pool before it is displayed, and the two are awaited in that
        // order.
        await(() -> GameAdManager.INSTANCE.getBannerAdPool(APP_ID).getBannerAd("b1") != null, events());
        await(() -> events().contains("onBannerAdDisplayed"), events());

        BannerAdContainer container = GameAdManager.INSTANCE.getBannerAdPool(APP_ID).getBannerAd("b1");
        FrameLayout window = container.getContainerView();
        ShadowWindowManagerImpl windows = Shadow.extract(page.getWindowManager());
        // The banner's container is added as a window of its own through the page's WindowManager,
        // not inside the page's view tree.
        assertTrue(windows.getViews().contains(window));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, params.type);
        // The panel carries the page's window token, so it is attached to that page's window.
        assertEquals(page.getWindow().getDecorView().getWindowToken(), params.token);
        // The ad's own view is the container's first child.
        assertEquals(container.getAdBanner().getView(), window.getChildAt(0));
        assertEquals("b1", event("onBannerAdLoaded").data.getString("bannerId"));

        // Destroy needs a bannerId; without one the call fails and the banner stays.
        assertFalse(invoke("destroyGameBannerAd", "{}").isOk());
        assertTrue(invoke("destroyGameBannerAd", "{\"bannerId\":\"b1\"}").isOk());
        // The removal is posted to the main looper, so it is idled before the pool and window
        // checks.
        ShadowLooper.idleMainLooper();
        assertNull(GameAdManager.INSTANCE.getBannerAdPool(APP_ID).getBannerAd("b1"));
        assertFalse(windows.getViews().contains(window));
    }

    @Test
    public void debugAdActivityOpensTheDebugger() throws Exception {
        // the app's ad config reached the ad module at set-up
        AdModuleProvider provider = ModuleManager.INSTANCE.getAdProvider();
        // The ad app id the module received at set-up must match the channel's entry in
        // AdPlatformConfigs.
        assertEquals(AdPlatformConfigs.INSTANCE.getConfigByChannel("tanAd").getAdAppId(), provider.getAdAppId());
        assertEquals("AdSurge_Mediation", provider.getAdChannelName());
        // the SDK starts on the first ad call
        invoke("preloadGameInterAd", "{\"positionId\":\"tan_interstitial\"}");
        await(() -> events().contains("onGameInterAdLoaded"), events());

        Result debug = invoke("showDebugAdActivity", "{}");
        assertTrue(debug.isOk());
        assertEquals("AdSurge_Mediation", debug.data.getString("adChannelType"));
        // Lets the posted start of the debugger Activity be recorded on the page before it is
        // read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DebuggerActivity.class.getName(), next.getComponent().getClassName());
    }
}
