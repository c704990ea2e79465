/*
 * Drives the pay JS APIs end to end. Each call goes by name, with a JSON string, through
 * WxaExtendApiJSBridge.current().invoke, and await pumps the main looper until the Result is
 * filled in. setUp must run first: it installs the backends, builds the host activity and leaves
 * initPayEnv in a succeeded state. Pay flows continue in a started CTIWebActivity whose page the
 * test drives by hand, and their results come back as events that the bridge records. StubServer's
 * request log and PayBackend's garbled flag are static state shared across calls.
 */
package com.tencent.wxa.extendpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsResult;

import com.bravirix.oversea.business.InstanceHolder;
import com.bravirix.oversea.business.h5.CTIWebActivity;
import com.bravirix.oversea.newnetwork.service.CTINetDetectService;
import com.tencent.luggage.wxaapi.WxaExtendApiJSBridge;
import com.tencent.luggage.wxaapi.WxaExtendApiJSBridge.Event;
import com.tencent.luggage.wxaapi.WxaExtendApiJSBridge.Result;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Backends;
import stubs.server.PayBackend;
import stubs.server.StubServer;

/** The pay JS APIs, called by name with JSON through the runtime stand-in's bridge. */
@RunWith(RobolectricTestRunner.class)
public class PayJsApiTest {
    /**
     * Sent with every call; the notifyPayResult event must carry it back as its appId.
     */
    private static final String APP_ID = "wxgame0001";
    private Activity activity;

    /**
     * Waits up to the default 10 seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        await(10, done);
    }

    /**
     * Polls seconds * 50 rounds of about 20 ms each, so 10 seconds gives 500 rounds. Each round
     * first idles the main looper so that callbacks posted there can run. The condition is read
     * once more after the loop, and a false result fails the test.
     */
    private static void await(int seconds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < seconds * 50 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Returns once the bridge has called back, whether or not the call succeeded; callers check
     * isOk or retCode themselves.
     */
    private static Result invoke(String api, String json) throws InterruptedException {
        Result r = WxaExtendApiJSBridge.current().invoke(APP_ID, api, json);
        await(() -> r.called);
        return r;
    }

    /**
     * Backends.install runs before any API call. The first initPayEnv leaves out openId and must
     * fail. Only the second, which has openId, must succeed with retCode 0, and every test starts
     * from that state.
     */
    @Before
    public void setUp() throws Exception {
        Backends.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(invoke("initPayEnv", "{\"offerId\":\"1450000001\",\"providerOfferId\":\"1450000002\"}").isOk());
        Result init = invoke("initPayEnv", "{\"offerId\":\"1450000001\",\"providerOfferId\":\"1450000002\",\"openId\":\"o1\"}");
        assertTrue(init.isOk());
        assertEquals(0, init.data.getInt("retCode"));
    }

    /**
     * One answer is expected per requested id: two products give two respInfo entries, and one
     * promotion gives one promotion_list entry under msg. reprovide with an empty object answers
     * retCode 0.
     */
    @Test
    public void infoApisAnswerFromTheServer() throws Exception {
        Result products = invoke("getProductInfo", "{\"productList\":[\"coin_60\",\"month_card\"]}");
        assertEquals(2, products.data.getJSONArray("respInfo").length());
        Result promo = invoke("getPromotionInfo", "{\"promotion\":[\"month_card\"]}");
        assertTrue(promo.isOk());
        assertEquals(1, promo.data.getJSONObject("msg").getJSONArray("promotion_list").length());
        assertEquals(0, invoke("reprovide", "{}").data.getInt("retCode"));
    }

    @Test
    public void detectRunsGarbledAnswersFailPageCancelEndsTheOrderUnknownEnvFails() throws Exception {
        // the detect started by initPayEnv (after a random wait of up to a minute) runs the server's tasks
        Intent detect = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(CTINetDetectService.class.getName())).findFirst().get();
        // Robolectric only records the startService intent, so the service is built from that
        // intent and its start command is run by hand.
        CTINetDetectService service = Robolectric.buildService(CTINetDetectService.class, detect).create().startCommand(0, 1).get();
        // 90 seconds covers the random wait of up to a minute plus the detect tasks themselves;
        // the service stopping itself marks the end.
        await(90, () -> shadowOf(service).isStoppedBySelf());
        // Both the monitor page fetch and a log report naming the IP detect time must appear in
        // the server's request log.
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path.equals("/http_monitor.html")));
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path.equals("/cgi-bin/log_data.fcg")
                && r.bodyText().contains("sdk.oversea.ip.detect.ip.time")));

        // The flag is static, so the finally block clears it even when the assertion fails, which
        // keeps later calls and tests on readable answers. A garbled answer gives retCode as the
        // string "-1".
        PayBackend.setGarbled(true);
        try {
            assertEquals("-1", invoke("getProductInfo", "{\"productList\":[\"coin_60\"]}").data.getString("retCode"));
        } finally {
            PayBackend.setGarbled(false);
        }

        // an H5 pay on the default channel, cancelled by its page's Cancel link
        WxaExtendApiJSBridge bridge = WxaExtendApiJSBridge.current();
        // Counting the events before the pay makes index sent the first event that this pay
        // produces.
        int sent = bridge.getSentEvents().size();
        // payInfo is a JSON string nested inside JSON, hence the doubled escapes; with no
        // payChannel, the default channel is used.
        assertTrue(invoke("midasPay", "{\"payInfo\":\"{\\\"productId\\\":\\\"coin_60\\\",\\\"appExtends\\\":\\\"order=A1\\\"}\"}").isOk());
        // Lets the work that the pay posted to the main looper run before the started activity is
        // read.
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The web activity is built from the exact intent the pay started, so it gets the same URL
        // extra.
        CTIWebActivity web = Robolectric.buildActivity(CTIWebActivity.class, page).setup().get();
        String url = page.getStringExtra(CTIWebActivity.EXTRA_URL);
        Matcher cancel;
        // The page is fetched from its URL and searched for the element with id cancel. Group 1 is
        // that element's data-bridge attribute, the message the link would send.
        try (InputStream in = new URL(url).openStream()) {
            cancel = Pattern.compile("id=\"cancel\"[^>]*data-bridge='([^']*)'").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertTrue(cancel.find());
        // The message is fed to the chrome client as a JavaScript alert, as the Cancel link would
        // raise it; the JsResult callback ignores the reply.
        shadowOf(web.webView).getWebChromeClient().onJsAlert(web.webView, url, cancel.group(1), new JsResult(r -> { }));
        await(() -> bridge.getSentEvents().size() > sent);
        JSONObject result = bridge.getSentEvents().get(sent).data;
        // A cancel ends with resultCode 1, echoes the appExtends from payInfo and leaves no order
        // in the shared instance.
        assertEquals(1, result.getInt("resultCode"));
        assertEquals("order=A1", result.getString("appExtends"));
        assertEquals(0, InstanceHolder.sharedInstance.orders.size());

        // an env with no pay domain fails even after the good init
        assertEquals(-1, invoke("initPayEnv", "{\"offerId\":\"1450000001\",\"providerOfferId\":\"1450000002\",\"openId\":\"o1\","
                + "\"env\":\"nosuchenv\"}").data.getInt("retCode"));
    }

    @Test
    public void midasPayEndsInNotifyPayResultUnpaid() throws Exception {
        // The page on this channel reports its result by loading a custom-scheme URL, which is
        // simulated below through the WebViewClient.
        assertTrue(invoke("midasPay", "{\"payInfo\":\"{\\\"productId\\\":\\\"coin_60\\\",\\\"payChannel\\\":\\\"os_midaspay\\\"}\"}").isOk());
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(activity).getNextStartedActivity();
        CTIWebActivity web = Robolectric.buildActivity(CTIWebActivity.class, page).setup().get();
        // Handing the client the cancel result URL acts as the page reporting a cancel, and the
        // pay then ends in a notifyPayResult event.
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "bravirix://sdk.os_mp.result.cancel");
        WxaExtendApiJSBridge bridge = WxaExtendApiJSBridge.current();
        await(() -> bridge.getSentEvents().stream().anyMatch(e -> e.name.equals("notifyPayResult")));
        Event event = bridge.getSentEvents().stream().filter(e -> e.name.equals("notifyPayResult")).findFirst().get();
        // The event is addressed to the calling app and, as with the H5 cancel, carries resultCode
        // 1.
        assertEquals(APP_ID, event.appId);
        assertEquals(1, event.data.getInt("resultCode"));
        // The cancel must also reach the server's log endpoint before the test ends.
        await(() -> StubServer.requests().stream().anyMatch(r -> r.path.equals("/cgi-bin/log_data.fcg")));
    }
}
