/*
 * Exercises the test-case detail screen through the Compose helpers. One test opens a case by id,
 * runs it, and checks that the verdict shows, is kept in TestResultStore and is exported to
 * result.json. The other presses the game button. Because Robolectric only records started
 * Activities, that test builds the loading page by hand and then checks that the game page got one
 * of the six listed app ids.
 */
package com.tencent.wagameglobal;

import android.app.Application;
import android.content.Intent;

import com.tencent.wagameglobal.autotest.AutoTestResultExporter;
import com.tencent.wagameglobal.autotest.TestResult;
import com.tencent.wagameglobal.autotest.TestResultStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.server.Backends;

import static com.tencent.wagameglobal.ComposeTestSupport.await;
import static com.tencent.wagameglobal.ComposeTestSupport.click;
import static com.tencent.wagameglobal.ComposeTestSupport.shows;
import static com.tencent.wagameglobal.ScreensTestSupport.nextStarted;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The case detail screen runs its one case, keeps the verdict, and launches a game from its component button. */
@RunWith(RobolectricTestRunner.class)
public class TestCaseDetailActivityTest {
    @BeforeClass
    public static void backends() {
        Backends.install();
    }

    /**
     * Builds and resumes the screen for one case id passed in EXTRA_CASE_ID; callers still wait
     * for its content before clicking.
     */
    private static TestCaseDetailActivity open(String caseId) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TestCaseDetailActivity.class).putExtra(TestCaseDetailActivity.EXTRA_CASE_ID, caseId);
        return Robolectric.buildActivity(TestCaseDetailActivity.class, intent).setup().get();
    }

    @Test
    public void runsOneCaseAndStoresItsResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestCaseDetailActivity activity = open("SDK-04");
        // Waiting for the header text ensures the run button is composed before it is clicked.
        await(2_000, () -> shows(activity, "SDK-04  SP 存储读写"));

        click(activity, "运行");
        await(10_000, () -> shows(activity, "✓ 通过"));
        assertTrue(TestResultStore.INSTANCE.load(app, "SDK-04") instanceof TestResult.Pass);
        File result = new File(AutoTestResultExporter.INSTANCE.getExportDir(app), "result.json");
        // The export file may appear after the verdict shows, so it is awaited on its own before
        // its content is read.
        await(2_000, result::exists);
        assertTrue(new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8).contains("\"status\": \"PASS\""));
    }

    @Test
    public void launchesAGameOfItsPool() {
        Application app = RuntimeEnvironment.getApplication();
        SpUtil.INSTANCE.setAuthCode(app, "code-detail");
        TestCaseDetailActivity activity = open("FW-01");
        click(activity, "随机启动游戏");

        // the launch goes through the loading page, which starts the game once it resumes
        Intent[] loading = new Intent[1];
        // nextStarted drains the recorded starts, skipping other Activities, until it finds the
        // loading page.
        await(5_000, () -> (loading[0] = nextStarted(app, LaunchLoadingActivity.class.getName())) != null);
        // Without building and resuming the loading page here, no game page start would ever be
        // recorded for the next wait.
        Robolectric.buildActivity(LaunchLoadingActivity.class, loading[0]).setup();
        Intent[] game = new Intent[1];
        await(5_000, () -> (game[0] = nextStarted(app, "com.tencent.luggage.wxaapi.internal.WxaGamePageActivity")) != null);
        assertNotNull(game[0].getStringExtra("appId"));
        // The appId must be one of these six, so an id from outside the case's pool fails the
        // test.
        assertTrue(Arrays.asList("YOUR_GAME_APP_ID_1", "YOUR_GAME_APP_ID_2", "YOUR_GAME_APP_ID_3", "YOUR_GAME_APP_ID_4",
                "YOUR_GAME_APP_ID_5", "YOUR_GAME_APP_ID_6").contains(game[0].getStringExtra("appId")));
    }
}
