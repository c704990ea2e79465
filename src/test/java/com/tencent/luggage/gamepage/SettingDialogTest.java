/*
 * Shows a WxaSettingDialog inside a PageStack, ticks a checkbox preference in it, and checks where
 * the value is stored and what the dialog reports on close. The dialog's list adapter builds the
 * checkbox row. The click writes to the app's default shared preferences file. Dismissing the
 * dialog from the stack calls the setOnResult callback.
 */
package com.tencent.luggage.gamepage;

import org.junit.BeforeClass;
import stubs.server.Backends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tencent.luggage.setting.ui.WxaSettingActivity;
import com.tencent.luggage.wxa.settingdialog.WxaSettingDialog;
import com.tencent.mm.plugin.appbrand.widget.dialog.PageStack;
import com.tencent.weui.base.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** The runtime's settings dialog shown in a page's dialog stack. */
@RunWith(RobolectricTestRunner.class)
public class SettingDialogTest {

    /** The app's hosts point at the stand-in server before the Application starts. */
    @BeforeClass
    public static void standInServer() {
        Backends.install();
    }

    @Test
    public void tickingACheckboxStoresItAndClosingTheLastDialogReportsDone() {
        // The built activity supplies the context for the stack's container, the dialog and the
        // preference.
        WxaSettingActivity host = Robolectric.buildActivity(WxaSettingActivity.class).setup().get();
        PageStack stack = new PageStack();
        FrameLayout container = new FrameLayout(host);
        stack.setContainer(container);
        WxaSettingDialog dialog = new WxaSettingDialog(host, host, null);
        CheckBoxPreference pref = new CheckBoxPreference(host);
        // The key links the preference to the stored entry that the assertion reads back.
        pref.setKey("wxa_sound");
        pref.setTitle("Sound");
        dialog.getPreferenceScreen().addPreference(pref);
        List<Boolean> results = new ArrayList<>();
        dialog.setOnResult(ok -> {
            results.add(ok);
            return Unit.INSTANCE;
        });

        stack.showDialog(dialog);
        ListView list = dialog.getContentView().findViewById(android.R.id.list);
        // getView with a null convertView builds a fresh row for position 0, the only preference
        // added, without a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        CheckBox box = GamePages.findByClass(row, CheckBox.class);
        box.performClick();

        // The package name plus _preferences is the default shared preferences file; a missing key
        // reads as false, so only a stored tick passes.
        assertTrue(host.getSharedPreferences(host.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getBoolean("wxa_sound", false));
        stack.dismissDialog(dialog);
        // Dismissing the only dialog on the stack yields exactly one callback, and it carries
        // true.
        assertEquals(1, results.size());
        assertTrue(results.get(0));
    }
}
