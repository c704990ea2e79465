/*
 * Covers the runtime services a game page uses around launch: prepareLaunch, the render view
 * chosen by MiniGameRenderModeStore, the fullscreen orientation handler and the script evaluator.
 * prepare stores the outcome of either callback in one shared reference, so a test tells success
 * from failure by the stored type. The other tests call WxaRuntimeServices directly on a plain
 * activity or a new engine.
 */
package com.tencent.luggage.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.tencent.mm.plugin.appbrand.ActivityOrientationHandler;
import org.robolectric.Robolectric;

import com.tencent.luggage.wxa.dq.f;
import com.tencent.luggage.wxa.launch.WxaLaunchPrepare;
import com.tencent.luggage.wxaapi.WxaApi;
import com.tencent.luggage.wxaapi.internal.MiniGameRenderModeStore;
import com.tencent.luggage.wxaapi.internal.WxaRuntimeServices;
import com.tencent.magicbrush.ui.MagicTextureView;
import com.tencent.mm.appbrand.v8.V8ScriptEngine;
import com.tencent.mm.plugin.appbrand.appcache.ak;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** The runtime's launch preparation, render view and script bridge through the project's classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LaunchPrepareTest {
    /**
     * Holds whatever prepare's callback passed: the success argument or the Throwable.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    private void prepare(String appId) throws InterruptedException {
        // The app id is the only input that varies between the prepare tests.
        WxaRuntimeServices.prepareLaunch(new com.tencent.mm.plugin.appbrand.f(appId, 0), new WxaLaunchPrepare.PrepareCallback() {
            @Override
            public void onSuccess(f sysConfig) {
                outcome.set(sysConfig);
            }

            @Override
            public void onError(Throwable throwable) {
                outcome.set(throwable);
            }
        });
        Waits.until("prepare", () -> outcome.get() != null);
    }

    @Test
    public void prepareBuildsTheSysConfig() throws Exception {
        prepare("wxgame0003");

        f config = (f) outcome.get();
        assertEquals("wxgame0003", config.appId);
        assertEquals("wxgame0003", ((ak) config.pkgInfo).appId);
    }

    @Test
    public void prepareWithoutAttributesFails() throws Exception {
        prepare("");

        // An empty app id reaches onError as a NullPointerException rather than being thrown from
        // prepareLaunch, so the test checks the stored type.
        assertTrue(outcome.get() instanceof NullPointerException);
    }

    @Test
    public void renderModeChoosesTheRenderView() {
        MiniGameRenderModeStore.INSTANCE.setRenderMode(WxaApi.MiniGameRenderMode.TextureView);
        // Only the texture mode's view type is checked; for the surface mode the test checks just
        // that the store returns what was set.
        assertTrue(WxaRuntimeServices.createRenderView(RuntimeEnvironment.getApplication()) instanceof MagicTextureView);
        MiniGameRenderModeStore.INSTANCE.setRenderMode(WxaApi.MiniGameRenderMode.SurfaceView);
        assertEquals(WxaApi.MiniGameRenderMode.SurfaceView, MiniGameRenderModeStore.INSTANCE.getRenderMode());
    }

    @Test
    public void fullscreenTurnsThePageToLandscapeAndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Portrait is requested first so exiting fullscreen has a known orientation to restore.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityOrientationHandler handler = WxaRuntimeServices.fullscreenHandler(activity, new View(activity));

        // Entering with 90 sets sensor landscape, which lets the sensor choose either landscape
        // direction.
        handler.enterFullscreen(new View(activity), 90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(handler.isApplied());

        // exitFullscreen reports true here and restores the portrait request made before entering.
        assertTrue(handler.exitFullscreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(!handler.isApplied());
    }

    @Test
    public void engineBridgeHandsBackTheResult() {
        AtomicReference<String> result = new AtomicReference<>();
        // The assertion reads the result right away, so the callback must run before
        // evaluateJavascript returns; evaluating 42 gives back the string 42.
        WxaRuntimeServices.jsEvaluator(new V8ScriptEngine()).evaluateJavascript("42", result::set);
        assertEquals("42", result.get());
    }
}
