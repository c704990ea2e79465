/*
 * Drives one game from code preload to a launched page and then a reload, checking each handoff
 * through the pre-rendered runtime registry and the page's intent. Backends.install runs once
 * before the class's tests. GamePages.api builds and initialises the api. preDownloadCode leaves a
 * pre-rendered runtime in the registry, and GamePages.launch starts the page that takes it. The
 * order matters: the registry check before launch shows the preload happened, and the later wait
 * shows the page consumed it.
 */
package com.tencent.luggage.gamepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.luggage.wxa.prerender.PreRenderedRuntimeRegistry;
import com.tencent.luggage.wxaapi.PreDownloadCodeResultCode;
import com.tencent.luggage.wxaapi.WxaApi;
import com.tencent.luggage.wxaapi.internal.MiniGameRenderModeStore;
import com.tencent.luggage.wxaapi.internal.WxaApiImpl;
import com.tencent.luggage.wxaapi.internal.WxaGamePageActivity;
import com.tencent.luggage.wxaapi.internal.WxaRuntimeServices;
import com.tencent.magicbrush.ui.MagicTextureView;
import com.tencent.mm.plugin.appbrand.AppBrandRuntime;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Backends;

/** The runtime stand-in runs the project's runtime-side classes when it preloads and launches a game. */
@RunWith(RobolectricTestRunner.class)
public class GamePageRuntimeTest {

    @BeforeClass
    public static void standInServer() {
        Backends.install();
    }

    @Test
    public void preloadedGameLaunchesPreparedFromItsPreRenderedRuntime() throws InterruptedException {
        WxaApiImpl api = GamePages.api();
        // The render mode is set before preloading, so the later findByClass check expects a
        // MagicTextureView on the page.
        MiniGameRenderModeStore.INSTANCE.setRenderMode(WxaApi.MiniGameRenderMode.TextureView);
        List<PreDownloadCodeResultCode> preloaded = new ArrayList<>();
        api.preDownloadCode("wxgame0401", preloaded::add);
        // get(0) requires the preDownloadCode callback to have run by this point; an empty list
        // throws IndexOutOfBoundsException instead of failing the assertion.
        assertEquals(PreDownloadCodeResultCode.Success_AllPkgDownloaded, preloaded.get(0));
        assertTrue(PreRenderedRuntimeRegistry.INSTANCE.getStore().contains("wxgame0401"));

        // launch returns the controller after setup and one main-looper idle, and get() gives the
        // created activity.
        WxaGamePageActivity page = GamePages.launch(api, "wxgame0401", 0).get();

        Intent intent = page.getIntent();
        assertTrue(intent.getBooleanExtra(WxaGamePageActivity.EXTRA_PRE_RENDERED, false));
        // taking it tells the main process (PreRenderRemoveHandler) to drop it from its registry
        GamePages.waitFor(() -> !PreRenderedRuntimeRegistry.INSTANCE.getStore().contains("wxgame0401"), 5000);
        // the launch preparation's SysConfig named the code package
        assertEquals("wxa_standin/apps/wxgame0401/pkg_0.wxapkg",
                intent.getStringExtra(WxaGamePageActivity.EXTRA_CODE_PACKAGE));
        assertNotNull(GamePages.findByClass(page.getPageContainer(), MagicTextureView.class));
        // Nothing in the test asks for fullscreen, so this checks that the page applies it by
        // itself during setup.
        assertTrue(page.getFullscreenHandler().isApplied());

        // the host's reload restarts the game's runtime with its config read anew (updateApp)
        AppBrandRuntime runtime = WxaRuntimeServices.pageOf("wxgame0401", page).getRuntime();
        // The runtime is captured before the reload, so the count is read off the same object, and
        // one reload gives exactly one restart.
        api.reload("wxgame0401");
        assertEquals(1, runtime.getRestartCount());
    }
}
