/*
 * Starts the app in the container process, opens the game page's menu sheet and checks that the
 * debug row is absent. Then it taps the sheet's first ImageView five times and the view beside it
 * five times, and advances the clock two seconds. It expects the "Debug Menu Enabled" toast, and
 * the row must appear when the menu is opened again.
 */
package com.tencent.luggage.gamepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.luggage.wxaapi.internal.GamePageHost;
import com.tencent.luggage.wxaapi.internal.WxaApiImpl;
import com.tencent.luggage.wxaapi.internal.WxaGamePageActivity;
import com.tencent.wagameglobal.WxGameApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import java.util.concurrent.TimeUnit;

import stubs.server.Backends;

/** The page menu's hidden debug switch turns on the app's debug menu item. */
@RunWith(RobolectricTestRunner.class)
public class DebugMenuTest {

    @BeforeClass
    public static void standInServer() {
        Backends.install();
    }

    @Test
    public void hiddenSwitchShowsTheAppsDebugRow() {
        // the app as it starts in the game container process, where it sets its menus on the runtime
        WxGameApplication app = (WxGameApplication) RuntimeEnvironment.getApplication();
        // The container process name makes onCreate set the app's menus on the runtime.
        ShadowApplication.setProcessName(app.getPackageName() + ":wxa_container");
        app.onCreate();
        WxaGamePageActivity page = GamePages.launch(WxaApiImpl.current(), "wxgame0402", 0).get();
        View menuButton = GamePageHost.get(page).getPageView().getMenuButton();
        menuButton.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNull(GamePages.find(sheet.getWindow().getDecorView(), "[Debug] Open Debug Activity"));

        // The icon is the first ImageView in the sheet, and the title is the second child of the
        // icon's parent.
        ImageView icon = GamePages.findByClass(sheet.getWindow().getDecorView(), ImageView.class);
        View title = ((ViewGroup) icon.getParent()).getChildAt(1);
        for (int i = 0; i < 5; i++) {
            icon.performClick();
        }
        for (int i = 0; i < 5; i++) {
            title.performClick();
        }
        // The clock moves two seconds so the work the taps posted runs and the toast appears.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Debug Menu Enabled", ShadowToast.getTextOfLatestToast());
        sheet.dismiss();

        // Opening the menu again builds a fresh sheet, which must now hold the debug row.
        menuButton.performClick();
        assertNotNull(GamePages.sheetRow("[Debug] Open Debug Activity"));
    }
}
