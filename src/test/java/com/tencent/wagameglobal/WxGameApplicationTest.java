/*
 * Checks that the manifest's Application is WxGameApplication, that it initialised the SDK with
 * the expected host app id and core version, and that it reports the current Activity. A second
 * test reruns onCreate under the game container's process name. It then checks, in order, which
 * game menus the SDK holds.
 */
package com.tencent.wagameglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.luggage.wxaapi.WxaApi;
import com.tencent.luggage.wxaapi.WxaGameActionSheetDelegate;
import com.tencent.luggage.wxaapi.internal.WxaApiImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubs.server.Backends;

/** The manifest's Application boots and brings the SDK up through the runtime stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WxGameApplicationTest {
    @BeforeClass
    public static void backends() {
        Backends.install();
    }

    @Test
    public void bootsAndInitialisesSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WxGameApplication);
        // Initialisation happens in the Application's onCreate, which Robolectric runs before the
        // test, after @BeforeClass has installed the backends.
        assertTrue(WxaApiImpl.current().isInitialized());
        assertEquals("wx76580c39c851a8b7", WxaApiImpl.current().getHostAppId());
        assertEquals(WxaApi.Constants.getSDKVersion(), MiniGameApi.INSTANCE.getMiniGameCoreVersion());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare platform Activity is enough: once it is set up, the Application reports it as
        // current.
        assertSame(activity, WxGameApplication.getCurActivity());
    }

    /** In the game container process the builder's host menu reaches the runtime, beside the SDK menus. */
    @Test
    public void containerProcessRegistersHostMenu() {
        WxGameApplication app = (WxGameApplication) RuntimeEnvironment.getApplication();
        // The process name selects onCreate's start-up branch; the finally restores it so later
        // tests in this JVM see the main process even if onCreate throws.
        ShadowApplication.setProcessName(app.getPackageName() + ":wxa_container");
        try {
            app.onCreate();
        } finally {
            ShadowApplication.setProcessName(app.getPackageName());
        }

        Map<String, WxaGameActionSheetDelegate> menus = WxaApiImpl.current().getGameActionSheetDelegates();
        // The keys are compared in iteration order, so the host menu must come before both SDK
        // menus.
        assertEquals(Arrays.asList("HOST_MENU", "SDK_MENU", "SDK_DEBUG_MENU"), new ArrayList<>(menus.keySet()));
        WxaGameActionSheetDelegate.GameMenuItem item = menus.get("HOST_MENU").getGameMenuItems().get(0);
        // Only the first host menu item is checked, by its command id and title.
        assertEquals(1, item.getCmdId());
        assertEquals("宿主自定义菜单示例", item.getTitle());
    }
}
