/*
 * Starts the app as it starts in the ":wxa_container" process, with capsule timing 1 stored first,
 * then launches a game page and drives its custom top bar. One test opens More and picks the
 * dialog's first item, which must toast the reload and replace the page. The other applies a cache
 * clean config, makes a large file under the public cache and presses Close, which must lead to
 * that file being deleted. Both tests call onCreate by hand after setting the preference and
 * process name.
 */
package com.tencent.luggage.gamepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.tencent.luggage.wxaapi.WxaAppCacheAutoCleanConfig;
import com.tencent.luggage.wxaapi.internal.AppCacheCleaner;
import com.tencent.luggage.wxaapi.internal.WxaApiImpl;
import com.tencent.luggage.wxaapi.internal.WxaGamePageActivity;
import com.tencent.wagameglobal.WxGameApplication;
import com.tencent.wagameglobal.shared.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import stubs.server.Backends;

/** With a capsule timing set, the app's custom top bar sits on the game page and its More dialog reloads the game. */
@RunWith(RobolectricTestRunner.class)
public class CustomTopBarTest {

    @BeforeClass
    public static void standInServer() {
        Backends.install();
    }

    /** The API test page's setCapsuleShowTiming, then the app as it starts in the game container process. */
    private static WxGameApplication startInTheContainerProcess() {
        // The preference is written with commit, which saves synchronously, before onCreate, so
        // startup already sees capsule timing 1.
        WxGameApplication app = (WxGameApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("minigame_config", Context.MODE_PRIVATE).edit()
                .putInt("capsule_show_timing", 1).commit();
        // The process name is set before onCreate, so startup follows the container-process path.
        ShadowApplication.setProcessName(app.getPackageName() + ":wxa_container");
        app.onCreate();
        return app;
    }

    @Test
    public void moreOpensTheDialogWhoseReloadRestartsTheGamePage() {
        startInTheContainerProcess();
        WxaGamePageActivity page = GamePages.launch(WxaApiImpl.current(), "wxgame0403", 0).get();

        page.findViewById(R.id.ibMore).performClick();
        // Idling runs the posted work, so the More dialog exists before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(GamePages.find(dialog.getWindow().getDecorView(), "小游戏操作"));
        // After the first item runs, getPage for the same app id must return an activity other
        // than the original page.
        shadowOf(dialog).clickOnItem(0);
        ShadowLooper.idleMainLooper();

        assertEquals("已发送 Reload 指令: wxgame0403", ShadowToast.getTextOfLatestToast());
        assertNotSame(page, WxaGamePageActivity.getPage("wxgame0403"));
    }

    @Test
    public void closeInTheContainerProcessTrimsThePublicCacheInTheMainProcess() throws Exception {
        WxGameApplication app = startInTheContainerProcess();
        // The clean config is applied before the page opens and before the cache file exists.
        AppCacheCleaner.INSTANCE.applyConfig(new WxaAppCacheAutoCleanConfig(true, 0L, 0.5f));
        WxaGamePageActivity page = GamePages.launch(WxaApiImpl.current(), "wxtopbar0002", 0).get();
        File publicCache = new File(app.getFilesDir(), "wxa_standin/public/res.bin");
        publicCache.getParentFile().mkdirs();
        // setLength grows the file to 300 << 20 = 314,572,800 bytes without writing data.
        try (RandomAccessFile file = new RandomAccessFile(publicCache, "rw")) {
            file.setLength(300L << 20);
        }

        page.findViewById(R.id.ibClose).performClick();

        assertEquals("close click", ShadowToast.getTextOfLatestToast());
        // Deletion happens in the background, so the test polls for up to 10000 ms.
        GamePages.waitFor(() -> !publicCache.exists(), 10000);
        assertFalse(publicCache.exists());
    }
}
