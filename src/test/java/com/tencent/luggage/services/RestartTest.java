/*
 * Tests JS API dispatch through WxaRuntimeServices.invokeJsApi on a page built under Robolectric.
 * In a launched game, calling restart returns the OK code and raises the runtime's restart count
 * by one. It also puts a new page activity in place of the old one and leads to a transfer-API row
 * at the KV report path. Unknown names and an unsupported API are refused with different codes,
 * and neither one restarts the runtime.
 */
package com.tencent.luggage.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.luggage.wxaapi.internal.WxaApiImpl;
import com.tencent.luggage.wxaapi.internal.WxaGamePageActivity;
import com.tencent.luggage.wxaapi.internal.WxaRuntimeServices;
import com.tencent.mm.plugin.appbrand.AppBrandPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Backends;
import stubs.server.RuntimeBackend;

/** The runtime's "restart" JS API is JsApiRestart, which restarts the game page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestartTest {

    @Test
    public void restartReloadsTheGamePage() throws Exception {
        Backends.install();
        Application app = RuntimeEnvironment.getApplication();
        WxaApiImpl api = WxaApiImpl.create(app, "wxhost0001", 2);
        WxaRuntimeServices.init(app);
        // launchWxaApp only starts an activity; the test takes that intent from the shadow
        // application and builds the activity from it by hand.
        api.launchWxaApp(app, "wxgame0009", 0, "", null, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        WxaGamePageActivity before = Robolectric.buildActivity(WxaGamePageActivity.class, intent).setup().get();
        // pageOf binds the game id to the built activity, giving the AppBrandPage whose runtime
        // the assertions read.
        AppBrandPage page = WxaRuntimeServices.pageOf("wxgame0009", before);

        int code = WxaRuntimeServices.invokeJsApi(page, "restart", "{}");
        // Runs the work posted to the main looper before the page and the restart count are
        // checked.
        ShadowLooper.idleMainLooper();

        assertEquals(WxaRuntimeServices.JSAPI_OK, code);
        assertEquals(1, page.getRuntime().getRestartCount());
        // Compares identity: after the restart the page registered for the game must be a
        // different activity object.
        assertNotSame(before, WxaGamePageActivity.getPage("wxgame0009"));
        // the call is reported (transfer API report, 10054) by the listener the runtime registered
        Waits.until("transfer api report", () -> RuntimeBackend.reportsAt(RuntimeBackend.KV_REPORT_PATH).stream()
                .anyMatch(row -> row.startsWith("10054,wxhost0001,wxgame0009,2,restart,0,")));
    }

    @Test
    public void unknownAndBodilessApisAreRefused() {
        // Here the page is bound to the application context, with no launch, so only the name
        // dispatch is exercised.
        AppBrandPage page = WxaRuntimeServices.pageOf("wxgame0010", RuntimeEnvironment.getApplication());

        assertEquals(WxaRuntimeServices.JSAPI_NOT_FOUND, WxaRuntimeServices.invokeJsApi(page, "noSuchApi", null));
        // A known name that is not supported gets its own code, distinct from the code for an
        // unknown name.
        assertEquals(WxaRuntimeServices.JSAPI_NOT_SUPPORTED, WxaRuntimeServices.invokeJsApi(page, "makeVoIPCall", null));
        // Neither refused call restarts the runtime.
        assertTrue(page.getRuntime().getRestartCount() == 0);
    }
}
