package com.tencent.wagameglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.luggage.wxaapi.WxaApi;
import com.tencent.luggage.wxaapi.internal.WxaApiImpl;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertTrue(WxaApiImpl.current().isInitialized());
        assertEquals("wx76580c39c851a8b7", WxaApiImpl.current().getHostAppId());
        assertEquals(WxaApi.Constants.getSDKVersion(), MiniGameApi.INSTANCE.getMiniGameCoreVersion());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, WxGameApplication.getCurActivity());
    }
}
