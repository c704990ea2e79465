/*
 * Opens the language screen, presses its detect button, and checks the printed text. The text must
 * start with the menu string's header, and its last three lines are taken as the zh, en and fr
 * texts.
 */
package com.tencent.wagameglobal;

import org.junit.BeforeClass;
import stubs.server.Backends;
import android.widget.TextView;

import com.tencent.wagameglobal.shared.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlobalLanguageActivityTest {

    /** The app's hosts point at the stand-in server before the Application starts. */
    @BeforeClass
    public static void standInServer() {
        Backends.install();
    }

    @Test
    public void showsTheSdkMenuStringInThreeLanguages() {
        GlobalLanguageActivity activity = Robolectric.buildActivity(GlobalLanguageActivity.class).setup().get();
        activity.findViewById(R.id.btnLanguageDetect).performClick();
        String text = ((TextView) activity.findViewById(R.id.tvContent)).getText().toString();
        assertTrue(text, text.startsWith("wxa_menu_setting 多语言文本"));
        String[] lines = text.split("\n");
        // Each line is compared from its full-width colon onward, so the label before the colon is
        // ignored. The checks are zh against en and en against fr; zh is never compared with fr.
        String zh = lines[lines.length - 3], en = lines[lines.length - 2], fr = lines[lines.length - 1];
        assertTrue(text, !zh.substring(zh.indexOf('：')).equals(en.substring(en.indexOf('：')))
                && !en.substring(en.indexOf('：')).equals(fr.substring(fr.indexOf('：'))));
    }
}
