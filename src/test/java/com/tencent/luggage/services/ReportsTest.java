package com.tencent.luggage.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.luggage.wxa.report.LaunchReport;
import com.tencent.luggage.wxa.standalone_open_runtime.report.OfflineUnzipReport;
import com.tencent.luggage.wxa.standalone_open_runtime.report.UserCloseWeAppReport;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import stubs.server.Backends;
import stubs.server.RuntimeBackend;
import stubs.server.StubServer;

/** One report of each base reaches its report path on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportsTest {

    @BeforeClass
    public static void server() {
        Backends.install();
    }

    private static String kvRow(String prefix) throws InterruptedException {
        String[] found = new String[1];
        Waits.until("kv report " + prefix, () -> {
            for (String row : RuntimeBackend.reportsAt(RuntimeBackend.KV_REPORT_PATH)) {
                if (row.startsWith(prefix)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void reportBaseRowIsPostedSignedWithItsFields() throws Exception {
        new OfflineUnzipReport(1, 1500L, "libgame.so", -3, "bad zip", "uuid-1", 20L, "com.example.host").report();

        StubServer.Request[] found = new StubServer.Request[1];
        Waits.until("offline report", () -> {
            for (StubServer.Request r : StubServer.requests()) {
                if (r.path.equals(RuntimeBackend.REPORT_PATH) && r.bodyText().contains("37678")) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        JSONObject row = new JSONObject(found[0].bodyText()).getJSONArray("report_list").getJSONObject(0);
        assertEquals(37678, row.getInt("log_id"));
        assertEquals(2, row.getJSONObject("common_data").getInt("Device"));
        String custom = new String(Base64.getDecoder().decode(row.getString("custom_data")), StandardCharsets.UTF_8);
        String[] columns = custom.split(",", -1);
        assertEquals("Android", columns[2]);
        assertEquals("1", columns[8]);
        assertEquals("1500", columns[9]);
        assertEquals("-3", columns[11]);
        assertEquals("uuid-1", columns[12]);
        assertEquals("libgame.so", columns[13]);
        assertEquals("bad zip", columns[15]);
        assertEquals("com.example.host", columns[16]);
        List<String> sig = found[0].headers.get("X-sdk-sig");
        assertTrue(sig != null && sig.get(0).length() == 32);
    }

    @Test
    public void baseReportEventRowsArePostedAsKvReports() throws Exception {
        new UserCloseWeAppReport("inst-1", "wxgame0001", true).report();
        new LaunchReport().instanceId("inst-2").wxAppId("wxgame0002").appState(LaunchReport.AppState.debug)
                .costTimeMs(321).report();

        assertEquals("10099,inst-1,wxgame0001,true", kvRow("10099,"));
        String launch = kvRow("10196,");
        String[] columns = launch.split(",", -1);
        assertEquals("inst-2", columns[1]);
        assertEquals("wxgame0002", columns[2]);
        assertEquals("2", columns[4]);
        assertEquals("321", columns[6]);
    }
}
