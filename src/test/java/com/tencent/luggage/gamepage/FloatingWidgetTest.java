/*
 * Sets a floating widget config and event listener on the API, launches a game page and looks for
 * the widget and its panel in the page's content view. A config holds an enabled flag, an icon or
 * null, and a callback that fills the panel's container. The tests open the panel by calling the
 * widget's click callback directly. They close it with dismissFloatingWidget or the back key and
 * advance the clock 500 ms. The @After step clears the config and listener, which are set through
 * static GamePageHost methods, so no test inherits a widget.
 */
package com.tencent.luggage.gamepage;

import org.junit.BeforeClass;
import stubs.server.Backends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.luggage.floatingwidget.FloatingPanel;
import com.tencent.luggage.floatingwidget.FloatingWidget;
import com.tencent.luggage.wxaapi.FloatingWidgetConfig;
import com.tencent.luggage.wxaapi.internal.GamePageHost;
import com.tencent.luggage.wxaapi.internal.WxaApiImpl;
import com.tencent.luggage.wxaapi.internal.WxaGamePageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetTest {

    /** The app's hosts point at the stand-in server before the Application starts. */
    @BeforeClass
    public static void standInServer() {
        Backends.install();
    }

    @After
    public void clear() {
        // The config and listener live in static GamePageHost state, so without this reset a later
        // test would still get a widget.
        GamePageHost.setFloatingWidgetConfig(null);
        GamePageHost.setFloatingWidgetEventListener(null);
    }

    @Test
    public void widgetShowsWithTheIconAndItsPanelOpensAndDismisses() {
        WxaApiImpl api = GamePages.api();
        ColorDrawable icon = new ColorDrawable(Color.RED);
        List<ViewGroup> opened = new ArrayList<>();
        List<String> resumed = new ArrayList<>();
        // The callback adds a view to the container it is given and records that container, so the
        // test can check it is the panel's own container.
        api.setFloatingWidgetConfig(new FloatingWidgetConfig(true, icon, container -> {
            View panelView = new View(container.getContext());
            container.addView(panelView);
            opened.add(container);
        }));
        api.setFloatingWidgetEventListener(() -> resumed.add("resumed"));
        ActivityController<WxaGamePageActivity> page = GamePages.launch(api, "wxgame0101", 0);
        ViewGroup content = GamePageHost.get(page.get()).getPageView().getContentView();

        FloatingWidget widget = GamePages.findByClass(content, FloatingWidget.class);
        assertNotNull(widget);
        assertSame(icon, widget.getIcon());

        // The click callback is invoked directly rather than through performClick.
        widget.getOnClickCallback().invoke();
        FloatingPanel panel = GamePages.findByClass(content, FloatingPanel.class);
        assertNotNull(panel);
        assertEquals(1, opened.size());
        assertSame(panel.getContentContainer(), opened.get(0));
        // While the panel is open the widget is GONE. After dismissal it must be VISIBLE again.
        assertEquals(View.GONE, widget.getVisibility());

        api.dismissFloatingWidget();
        // Removing the panel takes posted or delayed work, so the main looper's clock advances 500
        // ms before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertNull(GamePages.findByClass(content, FloatingPanel.class));
        // The event listener must run exactly once for one dismissal.
        assertEquals(1, resumed.size());
        assertEquals(View.VISIBLE, widget.getVisibility());
    }

    @Test
    public void noWidgetWhenDisabled() {
        WxaApiImpl api = GamePages.api();
        // With the flag false no widget is added, even with an icon and a null callback.
        api.setFloatingWidgetConfig(new FloatingWidgetConfig(false, new ColorDrawable(Color.RED), null));
        ActivityController<WxaGamePageActivity> page = GamePages.launch(api, "wxgame0102", 0);

        assertNull(GamePages.findByClass(GamePageHost.get(page.get()).getPageView().getContentView(), FloatingWidget.class));
    }

    @Test
    public void backKeyCollapsesAnOpenPanel() {
        WxaApiImpl api = GamePages.api();
        api.setFloatingWidgetConfig(new FloatingWidgetConfig(true, null, container -> { }));
        ActivityController<WxaGamePageActivity> page = GamePages.launch(api, "wxgame0103", 0);
        ViewGroup content = GamePageHost.get(page.get()).getPageView().getContentView();
        FloatingWidget widget = GamePages.findByClass(content, FloatingWidget.class);
        // no icon given: the runtime's fallback icon
        assertNotNull(widget.getIcon());

        widget.getOnClickCallback().invoke();
        // A back press while the panel is open must remove the panel but keep the widget.
        page.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertNull(GamePages.findByClass(content, FloatingPanel.class));
        assertNotNull(GamePages.findByClass(content, FloatingWidget.class));
    }
}
