/*
 * Logs the bridge in and launches one mini game without its loading page, so a launch record and a
 * tmp folder exist. It then opens the API test page from the admin screen's entry and checks that
 * every call name is listed. Three calls are driven through Compose clicks: the launch record
 * dialog shows the game's row, clearing temporary files deletes the tmp folder, and the TDI user
 * id call shows the id the bridge returns. Each await has a millisecond bound, so a missing answer
 * fails instead of hanging.
 */
package com.tencent.wagameglobal;

import android.app.Application;
import android.content.Intent;

import com.tencent.wagameglobal.bridge.SdkServiceManager;
import com.tencent.wagameglobal.shared.R;
import com.tencent.wagameglobal.bridge.contracts.IMiniGameBridge;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.server.Backends;

import static com.tencent.wagameglobal.ComposeTestSupport.await;
import static com.tencent.wagameglobal.ComposeTestSupport.click;
import static com.tencent.wagameglobal.ComposeTestSupport.frames;
import static com.tencent.wagameglobal.ComposeTestSupport.shows;
import static com.tencent.wagameglobal.ScreensTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The API test page lists its SDK calls; launch records, clear cache and tdi user id answer from the runtime stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ApiTestActivityTest {
    @BeforeClass
    public static void backends() {
        // Installed once for the class, before the bridge makes its first login or launch request.
        Backends.install();
    }

    @Test
    public void listsTheCallsAndShowsThreeResults() {
        Application app = RuntimeEnvironment.getApplication();
        IMiniGameBridge bridge = SdkServiceManager.INSTANCE.getMiniGameBridge();
        // The login callback is handed a fixed code; the following await treats a non-empty TDI
        // user id as the sign that login finished.
        bridge.checkAndLogin(callback -> callback.invoke("code-api-test"), (success, msg) -> { });
        await(5_000, () -> !bridge.getTdiUserId().isEmpty());
        // without the loading page, which would wait for its own activity
        MiniGameApi.INSTANCE.launchGame("wxapitest0001", null, callback -> callback.invoke("code-api-test"), false, result -> { });
        // A non-empty launch record list shows the launch was recorded before the page reads it.
        await(5_000, () -> !bridge.getMiniGameAppLaunchRecord(true, false).isEmpty());
        // This folder is what the clear cache step must delete, so it is first checked to exist.
        File tmp = new File(app.getFilesDir(), "wxa_standin/apps/wxapitest0001/tmp");
        assertTrue(tmp.exists());

        // opened from the admin screen's API test entry
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class,
                new Intent(app, AdminActivity.class).putExtra("auth_code", "code-api-test").putExtra("role", 2)).setup().get();
        admin.findViewById(R.id.testLayout).performClick();
        Intent opened = nextStarted(admin, ApiTestActivity.class.getName());
        // The page is built from the exact intent the admin entry started, so its extras are the
        // ones the page receives in use.
        ApiTestActivity activity = Robolectric.buildActivity(ApiTestActivity.class, opened).setup().get();
        // The last name in the list is awaited so the whole list has composed before each name is
        // checked.
        await(5_000, () -> shows(activity, "calculateExpectCleanSizeByDays"));
        for (String call : new String[]{"getMiniGameAppLaunchRecord", "clearCache", "clearCacheByDays", "queryProfileForAppId",
                "getTdiUserId", "clearAuth", "setMaxProcessNum", "setCapsuleShowTiming", "setMiniGameContainerDisplayArea",
                "checkAllCacheSize", "clearAllWxaAppTempCache", "checkMiniGameSwitch"}) {
            assertTrue(call, shows(activity, call));
        }

        click(activity, "getMiniGameAppLaunchRecord");
        click(activity, "发起调用");
        // Only the prefix up to the trailing ", " is matched, because the launch time after it
        // changes on every run.
        await(2_000, () -> shows(activity, "wxapitest0001, RELEASE, "));
        assertTrue(shows(activity, "AppId, VersionType, LastLaunchTime"));
        click(activity, "取消");

        click(activity, "clearCache");
        click(activity, "临时文件");
        click(activity, "确认清除");
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        // Clearing temporary files must remove the folder the earlier launch created.
        assertFalse(tmp.exists());

        click(activity, "getTdiUserId");
        click(activity, "Call");
        // The result is given frames to compose before it is read.
        frames();
        assertTrue(shows(activity, "TDI userId: " + bridge.getTdiUserId()));
        assertTrue(shows(activity, "Copy"));
    }
}
