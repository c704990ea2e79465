/*
 * Checks that offline data placed under the app's files directory is picked up. The OffLineAppids
 * list marks which games run offline. A game's cdncache files are copied into a per-user directory
 * when it launches. Saved CGI responses can be read back by name. The test writes every file
 * first, then calls the extraction hook and the launch hook, and only then asserts.
 */
package com.tencent.luggage.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.luggage.util.OffLineConfig;
import com.tencent.luggage.wxa.account.AccountManager;
import com.tencent.luggage.wxaapi.internal.WxaRuntimeServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** OffLineConfig over the data WxaOfflineApi extracts (filesDir/wxaofflinedata). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineDataTest {

    /**
     * Creates any missing parent directories first, so nested paths such as wxoff0001/cdncache/img
     * can be written in one call; the text is stored as UTF-8 and replaces any existing file.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void listedAppLaunchesOfflineWithItsCdnFiles() throws Exception {
        // Starts from a logged-out state; the copy path expected below uses users/0, which this
        // test pairs with that state.
        AccountManager.onLoggedOut();
        File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wxaofflinedata");
        // wxoff0002 is asserted as offline below, so the space after the comma must not stop it
        // from matching.
        write(new File(data, "OffLineAppids"), "wxoff0001, wxoff0002,");
        write(new File(data, "wxoff0001/cdncache/img/a.png"), "png");
        write(new File(data, "wxoff0001/LaunchWxaAppResponse"), "launch");

        WxaRuntimeServices.onOfflineDataExtracted();
        // Launching wxoff0001 must place its cdncache/img/a.png under users/0/wxoff0001/img,
        // without the cdncache segment.
        WxaRuntimeServices.onGameLaunched("wxoff0001");

        assertTrue(OffLineConfig.isOffLineMode("wxoff0002"));
        assertFalse(OffLineConfig.isOffLineMode("wxonline01"));
        File copied = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wxa_standin/users/0/wxoff0001/img/a.png");
        assertTrue(copied.exists());
        assertArrayEquals("launch".getBytes(StandardCharsets.UTF_8),
                OffLineConfig.readCgiResponse(OffLineConfig.launchResponseName, "wxoff0001"));
        // Only the launch response file was written, so reading the attr-sync response yields
        // null, not an empty array.
        assertNull(OffLineConfig.readCgiResponse(OffLineConfig.attrSyncResponseName, "wxoff0001"));
    }
}
