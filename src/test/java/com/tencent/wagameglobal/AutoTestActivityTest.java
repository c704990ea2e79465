/*
 * Reaches the auto test screen through the admin entry, adds folder=all to the intent it started,
 * and lets the run proceed. It waits up to 60 seconds for result.json in the exporter's folder,
 * then for the summary line, then checks folder headers and row texts. Every case in the file must
 * be PASS or PENDING; any other status fails with the case id in the message. Finally a row click
 * must start the detail screen with that case's id.
 */
package com.tencent.wagameglobal;

import android.app.Application;
import android.content.Intent;

import com.tencent.wagameglobal.autotest.AutoTestResultExporter;
import com.tencent.wagameglobal.shared.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.server.Backends;

import static com.tencent.wagameglobal.ComposeTestSupport.await;
import static com.tencent.wagameglobal.ComposeTestSupport.click;
import static com.tencent.wagameglobal.ComposeTestSupport.shows;
import static com.tencent.wagameglobal.ScreensTestSupport.nextStarted;
import static com.tencent.wagameglobal.ComposeTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Started with folder=all, the auto test screen runs the 17 cases, shows each one's status and writes result.json. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AutoTestActivityTest {
    @BeforeClass
    public static void backends() {
        Backends.install();
    }

    @Test
    public void runsEveryCaseAndWritesTheResultFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the admin screen's auto test entry opens it; the auto-run extra asks for every folder
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class,
                new Intent(app, AdminActivity.class).putExtra("auth_code", "code-auto-test").putExtra("role", 2)).setup().get();
        admin.findViewById(R.id.autoTestEntryLayout).performClick();
        // The folder extra is added to the intent the admin entry built, so the screen gets both
        // that entry's extras and the folder.
        Intent intent = nextStarted(admin, AutoTestActivity.class.getName()).putExtra(AutoTestActivity.EXTRA_FOLDER, "all");
        AutoTestActivity activity = Robolectric.buildActivity(AutoTestActivity.class, intent).setup().get();
        File result = new File(AutoTestResultExporter.INSTANCE.getExportDir(app), "result.json");

        // The file is only awaited as the run's end, and the summary text may compose a little
        // after it, hence the second, shorter wait.
        await(60_000, result::exists);
        // Worked numbers: the two folder headers count 4 and 13 cases, making 17; 5 pass and none
        // fail, so by the loop below the other 12 are PENDING.
        await(2_000, () -> shows(activity, "完成 all: 通过 5 / 失败 0 / 共 17"));
        // folder headers with their counts, then each case's status: the SDK checks pass, the manual FW cases wait for review
        assertTrue(texts(activity).containsAll(Arrays.asList("SDK 初始化 4", "浮窗控件 13",
                "✓ SDK Bridge 初始化自检 AUTO PASS", "✓ SP 存储读写 AUTO PASS", "⏳ 浮窗不传 icon MANUAL PEND")));
        JSONObject json = new JSONObject(new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8));
        assertEquals(17, json.getInt("total"));
        assertEquals(5, json.getInt("passed"));
        JSONArray cases = json.getJSONArray("cases");
        for (int i = 0; i < cases.length(); i++) {
            JSONObject c = cases.getJSONObject(i);
            String status = c.getString("status");
            assertTrue(c.getString("id") + " " + status, status.equals("PASS") || status.equals("PENDING"));
        }

        // a row opens its case's detail screen
        click(activity, "✓ SP 存储读写 AUTO PASS");
        Intent detail = nextStarted(activity, TestCaseDetailActivity.class.getName());
        // SDK-04 is the id behind the SP row that was clicked.
        assertEquals("SDK-04", detail.getStringExtra(TestCaseDetailActivity.EXTRA_CASE_ID));
    }
}
