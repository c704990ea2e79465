/*
 * Checks AppCacheCleaner against files laid out by a real launch. clearAllCaches must delete an
 * app's temporary files and a public cache file but keep its code package. applyConfig must bring
 * out-of-range limits back into range. The tests run on the plain Application and install no
 * server.
 */
package com.tencent.luggage.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.luggage.wxaapi.WxaAppCacheAutoCleanConfig;
import com.tencent.luggage.wxaapi.internal.AppCacheCleaner;
import com.tencent.luggage.wxaapi.internal.WxaApiImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** AppCacheCleaner over the stand-in runtime's launched games. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheCleanerTest {

    @Test
    public void clearAllCachesRemovesTempFilesAndPublicCacheButKeepsPackages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WxaApiImpl api = WxaApiImpl.create(app, "wxhost0001", 2);
        // The launch creates the app's tmp directory and package under the files dir, which the
        // existence check confirms before cleaning.
        api.launchWxaApp(app, "wxgame0001", 0, "", null, null);
        File root = new File(app.getFilesDir(), "wxa_standin");
        File tmp = new File(root, "apps/wxgame0001/tmp");
        File pkg = new File(root, "apps/wxgame0001/pkg_0.wxapkg");
        File publicCache = new File(root, "public/res.bin");
        publicCache.getParentFile().mkdirs();
        // The 16-byte public file is written by the test, not the launch, so its removal shows
        // clearAllCaches also clears the public folder, not only launched apps.
        Files.write(publicCache.toPath(), new byte[16]);
        assertTrue(tmp.exists() && pkg.exists());

        AppCacheCleaner.INSTANCE.clearAllCaches();

        assertFalse(tmp.exists());
        assertFalse(publicCache.exists());
        assertTrue(pkg.exists());
    }

    @Test
    public void configIsKeptWithinItsLimits() {
        // Both limits are below range: 1024 bytes is raised to 200 * 1024 * 1024 = 209715200, and
        // the 0.1 ratio to 0.5, while enable passes through unchanged.
        AppCacheCleaner.INSTANCE.applyConfig(new WxaAppCacheAutoCleanConfig(true, 1024L, 0.1f));

        WxaAppCacheAutoCleanConfig config = AppCacheCleaner.INSTANCE.getConfig();
        assertTrue(config.getEnable());
        assertEquals(200 * 1024 * 1024L, config.getMaxCacheSize());
        assertEquals(0.5f, config.getTargetCacheSizeRatio(), 0f);
    }
}
