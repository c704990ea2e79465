/*
 * Checks the menu sheet that GrowthCareMenuPage shows for a page: the growth-care entry with its
 * config on and off, and custom PageMenuEntry rows. Each test builds a WxaPageView through page,
 * which attaches it to a fresh activity and a WxaRuntime for one app id and adds a
 * GrowthCareConfig component. The test then shows the menu and finds rows in the latest dialog by
 * their label. When a click starts an activity, the test reads the started intent back from the
 * shadow application.
 */
package com.tencent.luggage.gamepage;

import org.junit.BeforeClass;
import stubs.server.Backends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.luggage.ui.WxaAlertActivity;
import com.tencent.luggage.wxa.config.GrowthCareConfig;
import com.tencent.luggage.wxa.menu.GrowthCareMenu;
import com.tencent.luggage.wxa.menu.GrowthCareMenuPage;
import com.tencent.luggage.wxa.menu.PageMenuEntry;
import com.tencent.luggage.wxa.menuinfo.MenuInfo;
import com.tencent.luggage.wxa.menuinfo.MenuType;
import com.tencent.luggage.wxa.runtime.WxaRuntime;
import com.tencent.luggage.wxa.standalone_open_runtime.WxaPageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

/** The runtime's page menu with the entries the project adds to it. */
@RunWith(RobolectricTestRunner.class)
public class PageMenuTest {

    /** The app's hosts point at the stand-in server before the Application starts. */
    @BeforeClass
    public static void standInServer() {
        Backends.install();
    }

    private static WxaPageView page(boolean growthCare) {
        WxaPageView page = new WxaPageView();
        // The app id given to WxaRuntime here is the value the entry actions receive as appId.
        page.attach(Robolectric.buildActivity(android.app.Activity.class).setup().get(), new WxaRuntime("wxgame0301"));
        // The flag controls whether the growth-care row appears: true in the hint test, false in
        // the other two.
        page.addComponent(new GrowthCareConfig(growthCare));
        return page;
    }

    @Test
    public void growthCareEntryShowsTheWechatNotInstalledHint() {
        Application app = RuntimeEnvironment.getApplication();
        WxaPageView page = page(true);
        // The MenuInfo id is the GrowthCare enum ordinal, which pairs the row with the
        // GrowthCareMenu passed alongside it.
        new GrowthCareMenuPage(page, Arrays.asList(new MenuInfo(MenuType.GrowthCare.ordinal(), new GrowthCareMenu()))).show();

        GamePages.sheetRow("Growth care").performClick();
        // Idling runs anything the click posted before the started intent is read.
        ShadowLooper.idleMainLooper();

        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(WxaAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("WeChat is not installed", alert.getStringExtra(WxaAlertActivity.EXTRA_MESSAGE));
    }

    @Test
    public void growthCareEntryStaysOffWhenTheConfigIsOff() {
        WxaPageView page = page(false);
        new GrowthCareMenuPage(page, Arrays.asList(new MenuInfo(MenuType.GrowthCare.ordinal(), new GrowthCareMenu()))).show();

        // With the config off, the row is absent altogether, so find returns null rather than
        // finding a disabled row.
        assertNull(GamePages.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Growth care"));
    }

    @Test
    public void pageMenuEntryRunsItsActionUnlessPinned() {
        WxaPageView page = page(false);
        List<String> runs = new ArrayList<>();
        // The two create calls differ only in label, fifth argument and last flag; true in the
        // last position makes the entry pinned.
        PageMenuEntry<WxaPageView> entry = PageMenuEntry.Companion.create("Custom entry", 0, true, 0, 7001, false);
        entry.setAction((ctx, pv, appId) -> {
            runs.add(appId);
            return Unit.INSTANCE;
        });
        PageMenuEntry<WxaPageView> pinned = PageMenuEntry.Companion.create("Pinned entry", 0, true, 0, 7002, true);
        pinned.setAction((ctx, pv, appId) -> {
            runs.add("pinned");
            return Unit.INSTANCE;
        });
        new GrowthCareMenuPage(page, Arrays.asList(entry, pinned)).show();

        GamePages.sheetRow("Custom entry").performClick();
        // Clicking the pinned row as well shows its action is skipped while the other entry's
        // action still runs.
        GamePages.sheetRow("Pinned entry").performClick();

        // A single element, the page's app id, means the unpinned action ran once; the pinned
        // action would have added a second element.
        assertEquals(Arrays.asList("wxgame0301"), runs);
    }
}
