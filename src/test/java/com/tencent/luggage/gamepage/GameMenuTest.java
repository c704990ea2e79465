/*
 * Launches game pages through GamePages with an app id and a third argument of 0 or 1, opens the
 * action sheet from the page's menu button and checks its rows and their actions. The tests cover
 * a host delegate's item, the icon-then-title tap sequence that turns on the debug menu, Refresh
 * restarting the runtime, Add to desktop pinning a shortcut, and labels shown on the page. With 1
 * the sheet holds "Enable debug" and with 0 it does not. Each test uses its own app id.
 */
package com.tencent.luggage.gamepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.tencent.luggage.wxaapi.ShortcutConfigData;
import com.tencent.luggage.wxaapi.WxaGameActionSheetDelegate;
import com.tencent.luggage.wxaapi.internal.GamePageHost;
import com.tencent.luggage.wxaapi.internal.WxaApiImpl;
import com.tencent.luggage.wxaapi.internal.WxaGamePageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.Backends;

@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {

    @BeforeClass
    public static void server() {
        Backends.install();
    }

    /** A host menu like the app's: one item, clicks recorded. */
    static final class HostMenu implements WxaGameActionSheetDelegate {
        /**
         * Command ids in click order, so the test can check that exactly one click with id 1
         * arrived.
         */
        final List<Integer> clicks = new ArrayList<>();

        @Override
        public List<GameMenuItem> getGameMenuItems() {
            // A single item with command id 1 and title "Host action". The sheet shows it as a
            // row, and clicking the row passes 1 back.
            GameMenuItem item = new GameMenuItem();
            item.setCmdId(1);
            item.setTitle("Host action");
            return Collections.singletonList(item);
        }

        @Override
        public void onGameMenuItemClick(int cmdId) {
            clicks.add(cmdId);
        }
    }

    @Test
    public void menuOpensTheActionSheetAndTheHostItemRunsItsAction() {
        WxaApiImpl api = GamePages.api();
        HostMenu host = new HostMenu();
        // The shortcut config is enabled here so that the "Add to desktop" row appears in the
        // sheet.
        api.addGameActionSheetDelegate("HOST_MENU", host);
        api.setShortcutConfig(new ShortcutConfigData(true, null));
        ActivityController<WxaGamePageActivity> page = GamePages.launch(api, "wxgame0001", 0);

        GamePageHost.get(page.get()).getPageView().getMenuButton().performClick();

        assertNotNull(GamePages.sheetRow("Refresh"));
        assertNotNull(GamePages.sheetRow("Add to desktop"));
        assertNotNull(GamePages.sheetRow("Feedback"));
        // the debug toggle shows for a develop version only
        assertNull(GamePages.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Enable debug"));

        GamePages.sheetRow("Host action").performClick();
        assertEquals(Collections.singletonList(1), host.clicks);
        // Clicking a host item must also close the sheet.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fiveIconTapsThenFiveTitleTapsEnableTheDebugMenu() {
        WxaApiImpl api = GamePages.api();
        ActivityController<WxaGamePageActivity> page = GamePages.launch(api, "wxgame0005", 0);
        GamePageHost.get(page.get()).getPageView().getMenuButton().performClick();
        // The header is found through the "Mini game" title, and its first child is the icon.
        android.view.View title = GamePages.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mini game");
        android.view.ViewGroup header = (android.view.ViewGroup) title.getParent();
        android.view.View icon = header.getChildAt(0);

        for (int i = 0; i < 5; i++) {
            icon.performClick();
        }
        for (int i = 0; i < 5; i++) {
            title.performClick();
        }
        // Two seconds on the clock let the work posted by the taps run before the toast is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        assertEquals("Debug Menu Enabled", ShadowToast.getTextOfLatestToast());
        // The switch is saved as the string "true" under "enable_action_sheet_debug_menu" in the
        // "wmpf_game_global_preference" store. The default "false" would make the assertion fail
        // if it is missing.
        assertEquals("true", com.tencent.luggage.wxa.ri.MmkvStore.open("wmpf_game_global_preference", 2)
                .getString("enable_action_sheet_debug_menu", "false"));
    }

    @Test
    public void refreshRestartsTheGame() {
        WxaApiImpl api = GamePages.api();
        ActivityController<WxaGamePageActivity> page = GamePages.launch(api, "wxgame0002", 1);
        GamePageHost.Hosted hosted = GamePageHost.get(page.get());
        hosted.getPageView().getMenuButton().performClick();
        assertNotNull(GamePages.sheetRow("Enable debug"));

        GamePages.sheetRow("Refresh").performClick();

        // One Refresh click must restart the runtime exactly once.
        assertEquals(1, hosted.getRuntime().getRestartCount());
    }

    @Test
    public void addToDesktopRequestsAPinnedShortcut() throws Exception {
        WxaApiImpl api = GamePages.api();
        api.setShortcutConfig(new ShortcutConfigData(true, null));
        ActivityController<WxaGamePageActivity> page = GamePages.launch(api, "wxgame0003", 0);
        GamePageHost.get(page.get()).getPageView().getMenuButton().performClick();

        GamePages.sheetRow("Add to desktop").performClick();
        // The pin request completes in the background, so the test polls the pinned list for up to
        // 5000 ms.
        GamePages.waitFor(() -> !pinned().isEmpty(), 5000);

        Context app = RuntimeEnvironment.getApplication();
        ShortcutInfo shortcut = pinned().get(0);
        // The id is the package name, "_" and the app id. The shortcut's intent carries the app id
        // under "wxa_app_id".
        assertEquals(app.getPackageName() + "_wxgame0003", shortcut.getId());
        assertEquals("wxgame0003", shortcut.getIntent().getStringExtra("wxa_app_id"));
        // the launcher tells the app the shortcut was added: the receiver shows the tip
        GamePages.waitFor(() -> "Added to desktop".equals(ShadowToast.getTextOfLatestToast()), 3000);
    }

    private static List<ShortcutInfo> pinned() {
        // Reads the pinned shortcuts from the application's ShortcutManager on each call, so every
        // poll sees the current list.
        ShortcutManager sm = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        return sm.getPinnedShortcuts();
    }

    @Test
    public void labelsFromTheTransferApiShowOnThePage() throws Exception {
        WxaApiImpl api = GamePages.api();
        ActivityController<WxaGamePageActivity> page = GamePages.launch(api, "wxgame0004", 0);
        GamePageHost.Hosted hosted = GamePageHost.get(page.get());

        // Labels arrive in the background, so the test waits up to 5000 ms for the label container
        // to get a child, then looks for "12+".
        GamePages.waitFor(() -> hosted.getPageView().getGameLabelContainer().getChildCount() > 0, 5000);

        assertNotNull(GamePages.find(hosted.getPageView().getGameLabelContainer(), "12+"));
    }
}
