/*
 * Turns the mini-game feature switch off on the local backend before the Application starts,
 * because the Application reads it at start-up. It then checks that the home screen still opens
 * and shows the disabled toast. A launch attempt must then produce two more toasts, the last
 * carrying the listener's -101 error.
 */
package com.tencent.wagameglobal;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchKey;
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchManager;
import com.tencent.wagameglobal.shared.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backends;
import stubs.server.StartBackend;

import static com.tencent.wagameglobal.ScreensTestSupport.await;
import static com.tencent.wagameglobal.ScreensTestSupport.localIconsOnly;
import static org.junit.Assert.assertEquals;

/** The home screen with the mini-game feature switch off from the Application's start. */
@RunWith(RobolectricTestRunner.class)
public class SwitchedOffDemoActivityTest {
    @BeforeClass
    public static void switchedOff() {
        Backends.install();
        StartBackend.setSwitchEnabled(false);
    }

    @Test
    public void homeScreenOpensAndRefusesALaunchWithTheToast() {
        Application app = RuntimeEnvironment.getApplication();
        localIconsOnly(app);
        // the Application's switch check answers "off"
        await(() -> !MiniGameSwitchManager.INSTANCE.isEnabled(MiniGameSwitchKey.MINI_GAME_GLOBAL, true));
        // The activity is built only after the switch reads off, so its onCreate sees the disabled
        // state and shows the toast checked next.
        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class,
                new Intent(app, DemoActivity.class).putExtra("auth_code", "code-admin")).setup().get();
        String disabled = app.getString(com.tencent.wagameglobal.R.string.minigame_switch_disabled_toast);
        assertEquals(disabled, ShadowToast.getTextOfLatestToast());

        // Counting from here separates the toasts caused by the click from the one shown on open.
        int before = ShadowToast.shownToastCount();
        ((EditText) activity.findViewById(R.id.etGameId)).setText("wxstubgame000001");
        activity.findViewById(R.id.btnLaunchGame).performClick();
        // Runs the work the click posted to the main looper so both new toasts are counted before
        // the assertion.
        ShadowLooper.idleMainLooper();
        // the switch's toast, then the screen's own for the listener's -101
        assertEquals(before + 2, ShadowToast.shownToastCount());
        assertEquals("for test launchError code = -101, msg = mini game feature switch disabled", ShadowToast.getTextOfLatestToast());
    }
}
