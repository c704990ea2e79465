/*
 * Tests MiniGameApi, the app's facade over the runtime: launching a game, logging in with
 * checkAndLogin, and refusing an empty code. Each call takes a GetAuthCodeCallback built by
 * code(), and results come back through listeners that are read after the main looper is idled.
 * The login test also launches directly on WxaApiImpl and calls the page's restart JS API to check
 * that the page is replaced.
 */
package com.tencent.wagameglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.luggage.wxa.ilinklogin.IlinkOpenIdentityStore;
import com.tencent.luggage.wxa.ilinklogin.TdiSessionSecurity;
import com.tencent.luggage.wxaapi.internal.WxaApiImpl;
import com.tencent.luggage.wxaapi.internal.WxaGamePageActivity;
import com.tencent.minigame.wrapper.extendcommon.CheckAndLoginListener;
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback;
import com.tencent.minigame.wrapper.extendcommon.LaunchGameListener;
import com.tencent.minigame.wrapper.extendcommon.LaunchGameResult;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import stubs.server.Backends;

/**
 * The SDK facade over the runtime stand-in: login (through the runtime's custom auth login to the ilink session),
 * launch, launch records, the runtime's "restart" on the game page; an empty auth code is refused.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the launch test is not last: the next class's launch stays clear of its throttle
public class MiniGameApiTest {
    @BeforeClass
    public static void backends() {
        Backends.install();
    }

    /**
     * Answers synchronously by invoking the callback with the fixed code, so no UI is needed to
     * supply one.
     */
    private static GetAuthCodeCallback code(String code) {
        return new GetAuthCodeCallback() {
            @Override
            public void execute(Function1<? super String, Unit> callback) {
                callback.invoke(code);
            }
        };
    }

    @Test
    public void launchLogsInOpensGamePageAndRecordsLaunch() throws InterruptedException {
        Thread.sleep(510); // past the 500 ms launch throttle of any launch an earlier test made
        List<LaunchGameResult> results = new ArrayList<>();
        MiniGameApi.INSTANCE.launchGame("wxgame0001", null, code("code-1"), false, new LaunchGameListener() {
            @Override
            public void onLaunchResult(LaunchGameResult result) {
                results.add(result);
            }
        });
        // Idling the main looper delivers the listener's result before results is read.
        ShadowLooper.idleMainLooper();

        assertEquals(0, results.get(0).getCode());
        Intent page = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WxaGamePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("wxgame0001", page.getStringExtra(WxaGamePageActivity.EXTRA_APP_ID));
        // The launch is recorded: the first launch record is this app, and a profile exists for
        // it.
        assertEquals("wxgame0001", MiniGameApi.INSTANCE.getMiniGameAppLaunchRecord(true, false).get(0).getAppId());
        assertNotNull(MiniGameApi.INSTANCE.queryProfileForAppId("wxgame0001"));
    }

    @Test
    public void loginReachesIlinkSessionAndRestartRestartsTheGamePage() {
        // Logging out the ilink session and clearing auth first means the logged-in checks below
        // can only pass through this call's login.
        TdiSessionSecurity.INSTANCE.setLoggedIn(false);
        MiniGameApi.INSTANCE.clearAuth();
        boolean[] success = {false};
        MiniGameApi.INSTANCE.checkAndLogin(code("code-2"), (ok, errMsg) -> success[0] = ok);
        ShadowLooper.idleMainLooper();

        assertTrue(success[0]);
        assertTrue(TdiSessionSecurity.INSTANCE.isLoggedIn());
        assertTrue(IlinkOpenIdentityStore.INSTANCE.getIlinkUsername().startsWith("ilink_"));
        // launched straight on the runtime, clear of MiniGameApi's launch throttle
        WxaApiImpl.current().launchWxaApp(RuntimeEnvironment.getApplication(), "wxgame0002", 0, null, null, null);
        Intent intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WxaGamePageActivity page = Robolectric.buildActivity(WxaGamePageActivity.class, intent).setup().get();
        // invokeJsApi returns 0 for restart. After idling, the page registered for wxgame0002 is a
        // different instance, so restart replaced the page.
        assertEquals(0, page.invokeJsApi("restart", "{}"));
        ShadowLooper.idleMainLooper();
        assertNotSame(page, WxaGamePageActivity.getPage("wxgame0002"));
    }

    @Test
    public void emptyAuthCodeIsRefused() {
        // clearAuth leaves no earlier login to satisfy the call. success starts true, so the
        // assertion below only passes if the listener set it to false.
        MiniGameApi.INSTANCE.clearAuth();
        List<String> errors = new ArrayList<>();
        boolean[] success = {true};
        MiniGameApi.INSTANCE.checkAndLogin(code(""), new CheckAndLoginListener() {
            @Override
            public void onResult(boolean ok, String errMsg) {
                success[0] = ok;
                errors.add(errMsg);
            }
        });
        ShadowLooper.idleMainLooper();

        assertFalse(success[0]);
        assertEquals("authCode is empty", errors.get(0));
    }
}
