/*
 * Checks that runtime reports are posted to the report paths of the server that Backends installs.
 * kvColumns polls rows at the KV report path. offlineReport finds a JSON post at the report path
 * by its log id, and offlineColumns Base64-decodes that post's custom_data and splits it. One test
 * posts an offline-unzip report directly. The other runs a whole session through the launch API,
 * the JS bridge and the game page, then finds each expected row and links their columns by host
 * id, game id and instance id.
 */
package com.tencent.luggage.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tencent.luggage.wxa.standalone_open_runtime.report.OfflineUnzipReport;
import com.tencent.luggage.wxaapi.WxaApi;
import com.tencent.luggage.wxaapi.WxaExtendApiJSBridge;
import com.tencent.luggage.wxaapi.internal.WxaApiImpl;
import com.tencent.luggage.wxaapi.internal.WxaGamePageActivity;
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback;
import com.tencent.wagameglobal.MiniGameApi;
import com.tencent.wagameglobal.WxGameApplication;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import stubs.server.Backends;
import stubs.server.RuntimeBackend;
import stubs.server.StubServer;

/** The runtime's reports reach their report paths on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportsTest {

    /**
     * Runs once before any test in the class, so the reports from both tests have server paths to
     * reach.
     */
    @BeforeClass
    public static void server() {
        Backends.install();
    }

    /** The columns of the first KV report row that starts with prefix and has text in column, once it arrived. */
    private static String[] kvColumns(String prefix, int column, String text) throws InterruptedException {
        // A one-element array lets the lambda hand back the matched row, since a local captured by
        // a lambda must be effectively final.
        String[][] found = new String[1][];
        Waits.until("kv report " + prefix + " " + text, () -> {
            for (String row : RuntimeBackend.reportsAt(RuntimeBackend.KV_REPORT_PATH)) {
                // The -1 limit keeps trailing empty columns, so indexes counted from the end stay
                // fixed even when the last fields are empty.
                String[] columns = row.split(",", -1);
                // With a null text any row that has the prefix matches; otherwise the given column
                // must equal text exactly. For example, prefix "10196," with column 2 and
                // "wxgame0102" picks that game's launch row.
                if (row.startsWith(prefix) && (text == null || text.equals(columns[column]))) {
                    found[0] = columns;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static StubServer.Request offlineReport(int logId) throws InterruptedException {
        StubServer.Request[] found = new StubServer.Request[1];
        Waits.until("offline report " + logId, () -> {
            for (StubServer.Request r : StubServer.requests()) {
                // The log id is matched anywhere in the body text, so the first request at the
                // report path that contains those digits is taken.
                if (r.path.equals(RuntimeBackend.REPORT_PATH) && r.bodyText().contains(String.valueOf(logId))) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String[] offlineColumns(StubServer.Request request) throws Exception {
        JSONObject row = new JSONObject(request.bodyText()).getJSONArray("report_list").getJSONObject(0);
        // Reads custom_data of the first report_list entry; after Base64 and UTF-8 decoding it is
        // a comma-separated row, split with -1 so empty trailing columns are kept.
        return new String(Base64.getDecoder().decode(row.getString("custom_data")), StandardCharsets.UTF_8).split(",", -1);
    }

    @Test
    public void reportBaseRowIsPostedSignedWithItsFields() throws Exception {
        // The arguments map to the columns checked below: 1 to column 8, 1500 to 9, -3 to 11,
        // uuid-1 to 12, libgame.so to 13, bad zip to 15 and the package name to 16.
        new OfflineUnzipReport(1, 1500L, "libgame.so", -3, "bad zip", "uuid-1", 20L, "com.example.host").report();

        StubServer.Request request = offlineReport(37678);
        JSONObject row = new JSONObject(request.bodyText()).getJSONArray("report_list").getJSONObject(0);
        assertEquals(2, row.getJSONObject("common_data").getInt("Device"));
        String[] columns = offlineColumns(request);
        assertEquals("Android", columns[2]);
        assertEquals("1", columns[8]);
        assertEquals("1500", columns[9]);
        assertEquals("-3", columns[11]);
        assertEquals("uuid-1", columns[12]);
        assertEquals("libgame.so", columns[13]);
        assertEquals("bad zip", columns[15]);
        assertEquals("com.example.host", columns[16]);
        List<String> sig = request.headers.get("X-sdk-sig");
        // Only the header's presence and its length of 32 characters are checked, not its value.
        assertTrue(sig != null && sig.get(0).length() == 32);
    }

    private static void launch(String appId) {
        // Launches through the app-level API with an auth-code callback that answers code-1 at
        // once; the launch result is ignored, since the test watches started activities and
        // reports instead.
        MiniGameApi.INSTANCE.launchGame(appId, null, new GetAuthCodeCallback() {
            @Override
            public void execute(Function1<? super String, Unit> callback) {
                callback.invoke("code-1");
            }
        }, false, result -> { });
    }

    private static Intent awaitGamePage(Application app, String appId) throws InterruptedException {
        Intent[] found = new Intent[1];
        Waits.until("game page " + appId, () -> {
            Intent intent;
            // Drains every started activity on each poll and keeps the last intent for appId, so
            // an intent for another game is consumed here and cannot be found by a later call.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (appId.equals(intent.getStringExtra(WxaGamePageActivity.EXTRA_APP_ID))) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void clickClose(View view) {
        // Depth-first over the view tree; every Button whose text is exactly "Close" is clicked.
        if (view instanceof Button && "Close".contentEquals(((Button) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickClose(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A session through the app: init, two launches (the first logs in), a JS API call, a close by the user. */
    @Test
    @Config(application = WxGameApplication.class)
    public void sessionSendsTheRuntimeReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // host is the host app id that several report rows below must carry.
        String host = WxaApiImpl.current().getHostAppId();
        launch("wxgame0101");
        awaitGamePage(app, "wxgame0101");
        Thread.sleep(510); // MiniGameApi refuses a launch within 500 ms of the one before
        launch("wxgame0102");
        Intent intent = awaitGamePage(app, "wxgame0102");
        assertTrue(WxaExtendApiJSBridge.current().invoke("wxgame0102", "getHostInfo", "{}").isOk());
        // Builds the page from the intent captured above and runs it through setup, so its views
        // exist before the close button is searched for.
        WxaGamePageActivity page = Robolectric.buildActivity(WxaGamePageActivity.class, intent).setup().get();
        clickClose(page.getWindow().getDecorView());

        // The row that has the SDK version in column 33 must carry the host id in column 30.
        assertEquals(host, kvColumns("10179,", 33, WxaApi.Constants.getSDKVersion())[30]);
        assertEquals(app.getPackageName(), kvColumns("10055," + host + ",,0,init,1,", 0, null)[6]);
        kvColumns("10055," + host + ",wxgame0101,0,launchWxaApp,1,", 0, null);
        // Launch row of the second game: column 1 is the instance id that links the later rows,
        // column 4 is expected as 1 and column 5 as 2.
        String[] launched = kvColumns("10196,", 2, "wxgame0102");
        String instance = launched[1];
        assertEquals("1", launched[4]);
        // Each launch gets its own instance id.
        assertNotEquals(instance, kvColumns("10196,", 2, "wxgame0101")[1]);
        assertEquals("1", kvColumns("10053," + host + ",wxgame0102,", 8, "getHostInfo")[9]);
        String[] jsApi = kvColumns("13542,", 8, "getHostInfo");
        assertEquals("wxgame0102", jsApi[3]);
        // The JS API row links to the launch row through columns counted from the end: the
        // fourth-last equals launch column 5 (2), the fifth-last is empty, and the last is the
        // instance id.
        assertEquals(launched[5], jsApi[jsApi.length - 4]);
        assertEquals("", jsApi[jsApi.length - 5]);
        assertEquals("2", launched[5]);
        assertEquals(instance, jsApi[jsApi.length - 1]);
        // The row keyed by this instance and game must have "false" in column 3.
        assertEquals("false", kvColumns("10099," + instance + ",wxgame0102,", 0, null)[3]);
        String[] perf = kvColumns("10168,wxgame0102,", 4, instance);
        assertEquals(host, perf[perf.length - 1]);
        // The login shows up as an offline report with log id 37397; its column 11 is 0 and column
        // 12 is the host id.
        String[] login = offlineColumns(offlineReport(37397));
        assertEquals("0", login[11]);
        assertEquals(host, login[12]);
    }
}
