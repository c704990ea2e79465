/*
 * Robolectric tests that drive the payment API singleton against a local HTTP stub server. setUp
 * installs the backends, selects the sandbox environment, points the API at the stub's base
 * address and checks that init with a valid openId succeeds. The tests then cover init reporting
 * and the log file, product and promotion queries, a web pay page cancelled through a
 * custom-scheme URL, a partner channel answering unpaid, the network-detect service's report, and
 * helpers given null or separator-laden input. Results are awaited by polling while idling the
 * main looper, and server-side effects are read from the stub's recorded requests.
 */
package com.bravirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bravirix.comm.CTILog;
import com.bravirix.comm.log.LogFileManager;
import com.bravirix.oversea.api.CTIPayAPI;
import com.bravirix.oversea.api.ICTICallBack;
import com.bravirix.oversea.api.request.CTIGameRequest;
import com.bravirix.oversea.api.request.CTIPayRequest;
import com.bravirix.oversea.api.request.CTIProductRequest;
import com.bravirix.oversea.api.request.CTIPromotionRequest;
import com.bravirix.oversea.business.InstanceHolder;
import com.bravirix.oversea.business.h5.CTIWebActivity;
import com.bravirix.oversea.business.pay.CTIResponse;
import com.bravirix.oversea.comm.ReportEncoder;
import com.bravirix.oversea.newnetwork.http.NetworkManager2;
import com.bravirix.oversea.newnetwork.service.CTINetDetectService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.Backends;
import stubs.server.PayBackend;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayApiTest {
    private Activity activity;

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 seconds. It runs pending main-looper tasks
     * each round so callbacks posted to the main thread get delivered, and fails with "timed out"
     * if the condition is still false.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private int init(String openId) {
        CTIGameRequest request = new CTIGameRequest();
        request.offerId = "1450000001";
        request.providerOfferId = "1450000002";
        request.openId = openId;
        request.mpInfo.payChannel = "os_midaspay";
        // A one-element array lets the lambda write the result. 99 remains if the callback has not
        // run when init returns, so the asserted codes only match if init calls back before
        // returning.
        int[] code = {99};
        CTIPayAPI.singleton().init(activity, request, (c, info) -> code[0] = c);
        return code[0];
    }

    @Before
    public void setUp() {
        // The returned base URL of the stub server is turned into IDC info, so the API's requests
        // go to the stub.
        String base = Backends.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CTIPayAPI.singleton().setEnv("sandbox");
        CTIPayAPI.singleton().setIDCInfo(PayBackend.idcInfo(base));
        // Every test starts from a successful init with openid-1; tests that call init again
        // re-init the same singleton.
        assertEquals(0, init("openid-1"));
    }

    @Test
    public void initReportsAndWritesTheLog() throws Exception {
        // An empty openId makes init answer -1, yet an init report is still expected to reach the
        // log endpoint.
        assertEquals(-1, init(""));
        await(() -> StubServer.requests().stream().anyMatch(r -> r.path.equals("/cgi-bin/log_data.fcg")
                && r.bodyText().contains("sdk.bravirix.init")));
        // Flushes buffered log output so the file has content before its length is checked. The
        // file is expected under a folder named after the offerId given at init.
        CTILog.flush();
        File log = new File(LogFileManager.logFilePath);
        assertTrue(log.getPath(), log.getPath().endsWith("bravirix/1450000001/BravirixLog_1.txt"));
        assertTrue(log.length() > 0);
    }

    @Test
    public void productAndPromotionInfoComeFromTheServer() throws Exception {
        CTIProductRequest request = new CTIProductRequest();
        request.unifiedSkuLists = Arrays.asList("coin_60", "coin_300");
        request.setPayChannel("gwallet");
        AtomicReference<String> products = new AtomicReference<>();
        CTIPayAPI.singleton().getProductInfo(request, products::set);
        await(() -> products.get() != null);
        JSONObject json = new JSONObject(products.get());
        assertEquals("0", json.getString("retCode"));
        assertEquals(2, json.getJSONArray("respInfo").length());

        CTIPromotionRequest promotion = new CTIPromotionRequest();
        promotion.unifiedSkuLists = Arrays.asList("month_card");
        AtomicReference<String> promo = new AtomicReference<>();
        CTIPayAPI.singleton().getPromotionInfo(promotion, promo::set);
        await(() -> promo.get() != null);
        assertEquals(1, new JSONObject(promo.get()).getJSONObject("msg").getJSONArray("promotion_list").length());

        int[] reprovided = {99};
        // No await here: reProvide is expected to call back with 0 before it returns.
        CTIPayAPI.singleton().reProvide((code, msg) -> reprovided[0] = code);
        assertEquals(0, reprovided[0]);
    }

    /**
     * Only the pay result is kept. The need-login callback does nothing, so a test that triggered
     * it instead would end in an await timeout.
     */
    private ICTICallBack collect(AtomicReference<CTIResponse> out) {
        return new ICTICallBack() {
            @Override
            public void BravirixPayCallBack(CTIResponse response) {
                out.set(response);
            }

            @Override
            public void BravirixPayNeedLogin() {
            }
        };
    }

    @Test
    public void payPageCancelComesBackUnpaid() throws Exception {
        AtomicReference<CTIResponse> result = new AtomicReference<>();
        CTIPayRequest request = new CTIPayRequest();
        request.payInfo = "{\"productId\":\"coin_60\",\"payChannel\":\"os_midaspay\",\"appExtends\":\"x=1\"}";
        CTIPayAPI.singleton().pay(activity, request, collect(result));
        // Runs posted main-thread tasks so an activity start done through the looper is recorded
        // before the intent is read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CTIWebActivity.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra(CTIWebActivity.EXTRA_URL);
        // Fetches the page URL straight from the stub to check that it serves a cancel element
        // before the web activity is built.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("id=\"cancel\""));
        }
        CTIWebActivity page = Robolectric.buildActivity(CTIWebActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        // Simulates the page navigating to the SDK's result scheme. The client is expected to turn
        // the cancel path into a PAY_CANCEL result and finish the page.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "bravirix://sdk.os_mp.result.cancel");
        await(() -> result.get() != null);
        assertEquals(CTIResponse.PAY_CANCEL, result.get().getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void partnerChannelAnswersUnpaid() throws Exception {
        AtomicReference<CTIResponse> result = new AtomicReference<>();
        CTIPayRequest request = new CTIPayRequest();
        // The sdkret value is URL-encoded so its & and = stay inside one JSON string field. The
        // appExtends passed in is expected back unchanged in the result.
        request.payInfo = "{\"productId\":\"coin_60\",\"payChannel\":\"os_minigame\",\"appExtends\":\"x=1\","
                + "\"sdkret\":\"purchase_key%3Dk1%26partner_minigame_appid%3Dwx1\"}";
        CTIPayAPI.singleton().pay(activity, request, collect(result));
        await(() -> result.get() != null);
        assertEquals(CTIResponse.PAY_CANCEL, result.get().getResultCode());
        assertEquals("x=1", result.get().getAppExtends());
    }

    @Test
    public void netDetectServiceReportsItsTasks() throws Exception {
        // CRLF is escaped twice, once for Java and once for JSON, so the service receives a raw
        // HTTP/1.0 request line followed by a blank line.
        String task = "[{\"url\":\"" + Backends.install() + "/http_monitor.html\",\"contents\":\"GET /http_monitor.html HTTP/1.0\\r\\n\\r\\n\","
                + "\"response\":\"200\"}]";
        Intent intent = new Intent().putExtra(CTINetDetectService.EXTRA_TASKS, task);
        // Starts the service with the task intent, then waits until it stops itself before looking
        // for its detect-timing report.
        CTINetDetectService service = Robolectric.buildService(CTINetDetectService.class, intent).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path.equals("/cgi-bin/log_data.fcg")
                && r.bodyText().contains("sdk.oversea.ip.detect.ip.time")));
    }

    @Test
    public void slipsNoLongerThrow() {
        // a null result for an unknown order, and the sender's default callback
        InstanceHolder.sharedInstance.callBackError(12345, null);
        new NetworkManager2(new Object()).onSuccess(null);
        HashMap<String, String> map = new HashMap<>();
        map.put("purchaseKey", "a&b=c");
        // Round-trips a value containing & and =, so build must escape the separators that parse
        // splits on.
        assertEquals(map, ReportEncoder.parse(ReportEncoder.build(map)));
        assertNotNull(ReportEncoder.combine(new String[]{"x"}));
    }
}
